/*
 * Parses a GS1 element string, as read from a scanner, into a stock code, batch code, serial
 * number and expiry date, and moves past the other application identifiers (AIs) it recognises.
 * setBarcode strips line breaks, resets the result fields and starts parseNextState. That method
 * loops, calling one state method per state number, and each state method returns the next number.
 * The identifier states read AI digits through the shared cursor NextChar, and their leaf branches
 * read or skip the data field and return to state 2 for the next AI. Parsing ends on state 99, an
 * unknown AI or any exception, and the exception is how the end of the barcode is normally
 * reached; fields found so far are kept.
 */
package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Holds the latest parsed values and the parse cursor. An instance can take several barcodes in
 * turn, because each non-empty setBarcode call resets the fields before parsing.
 */
public class BarcodeGS1Formatter implements Serializable {

    /**
     * Filled from AI 01 (14 characters) or AI 241 (up to 30). Both assign here, so whichever comes
     * later in the barcode wins.
     */
    private String StockCode;
    private String BatchCode;
    private String SerialNo;
    /**
     * Null after a reset, and also when the AI 17 value is not exactly six numeric characters.
     */
    private Calendar ExpiryDate;

    /**
     * Index of the next unread character of Barcode. Identifier states move it past each digit
     * they read. readVariableLengthString does not move it, so each caller adds the returned
     * length itself.
     */
    private int NextChar;
    /**
     * The scanned text with CR and LF removed; every state method indexes into it.
     */
    private String Barcode;

    /**
     * Stripping runs before the length check, so input made only of line breaks counts as empty.
     * In that case the fields are not reset and keep the results of the previous barcode.
     */
    public void setBarcode(String barcode){
        Barcode = removeTrailingCharacters(barcode);

        if(Barcode != null && Barcode.length()>0){
            // Resetting before parsing stops values from an earlier barcode surviving when this
            // one lacks that AI.
            resetBarcodeFields();
            parseNextState(1);
        }
    }

    /**
     * Sets the four result fields directly without parsing and leaves Barcode and NextChar as they
     * are. The getters return these values until the next non-empty setBarcode.
     */
    public void testonlySetFieldsForTesting(String _StockCode, String _BatchCode, String _SerialNo, Calendar _ExpiryDate){
        StockCode = _StockCode;
        BatchCode = _BatchCode;
        SerialNo = _SerialNo;
        ExpiryDate = _ExpiryDate;
    }

    public String getStockCode(){
        return StockCode;
    }

    public String getBatchCode(){
        return BatchCode;
    }

    public String getSerialNo(){
        return SerialNo;
    }

    /**
     * Returns the stored Calendar itself rather than a copy, so changes made by the caller alter
     * this formatter's value.
     */
    public Calendar getExpiryDate(){
        return ExpiryDate;
    }

    private String removeTrailingCharacters(String barcode){
        // replaceAll takes a regular expression, and this character class removes every CR and LF
        // anywhere in the string, not only at the end. For example, "0112\r\n" becomes "0112".
        barcode = barcode.replaceAll("[\n\r]", "");
        return barcode;
    }

    /**
     * Gives the same value as getStockCode with any CR or LF removed, whether it came from AI 01,
     * AI 241 or the test setter.
     */
    public String getProductInfoFromBarcode(){
        return removeTrailingCharacters(StockCode);
    }

    /**
     * Empty strings let callers see "" for AIs that are absent from the barcode. NextChar goes
     * back to 0 so state 1 starts at the first character.
     */
    private void resetBarcodeFields(){
        StockCode = "";
        BatchCode = "";
        ExpiryDate = null;
        SerialNo = "";
        NextChar = 0;
    }

    // reads up to max characters, stopping before a group separator (GS, 29)
    private String readVariableLengthString(int max){
        StringBuilder sb = new StringBuilder();
        // Works on a local copy of the cursor, so NextChar is unchanged on return and a group
        // separator, if hit, stays unread for state 2 to consume. Example: with "ABC" then GS at
        // NextChar and max 20, this returns "ABC" and the caller adds 3.
        int c = NextChar;

        // Also stops at the end of the barcode, so a last field with no separator after it is read
        // to the end.
        while(sb.length() < max && Barcode.length() > c){
            char temp = Barcode.charAt(c++);
            if(temp == 29)
                break;
            sb.append(temp);
        }
        return sb.toString();
    }

    private Calendar readFixedLengthDate(){
        // Reads at most six characters. Fewer means a separator or the end of the barcode came
        // first, and the date is rejected.
        String date = readVariableLengthString(6);

        if(date.length() == 6){
            // Starts from the current date and time and overwrites only year, month and day, so
            // the time of day of the parse stays in the result.
            Calendar cal = new GregorianCalendar();
            try{
                // The calendar is lenient by default, so out-of-range parts roll over instead of
                // failing. Day 00 is taken as the last day of the given month, and month 13 becomes
                // January of the next year. Non-digits throw NumberFormatException and give null.
                cal.set(Calendar.YEAR, 2000 + Integer.parseInt(date.substring(0,2)));
                // Calendar months are zero-based, so "03" becomes 2, which is March.
                cal.set(Calendar.MONTH, Integer.parseInt(date.substring(2,4)) - 1);
                int day = Integer.parseInt(date.substring(4,6));
                if(day == 0){
                    // The day is set to 1 before asking for the month length. Otherwise a leftover
                    // current day such as 31 could push a short month like February into the next
                    // month when the calendar recomputes. Example: "240200" gives 29 February
                    // 2024.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                }
                cal.set(Calendar.DAY_OF_MONTH, day);

                return cal;
            } catch (Exception e){
                // Any failure, including NumberFormatException, yields null. The caller still
                // advances the cursor by six.
                return null;
            }
        } else {
            return null;
        }
    }

    // runs the state machine until state 99; any parse error stops it
    private void parseNextState(int state){
        // Every state method returns a value from 2 to 32 or 99, and the switch has no default. A
        // state number with no case here would loop forever without advancing.
        while(state != 99) {
            switch (state) {
                case 1:
                    // break leaves the switch, not the loop, and the while then dispatches on the
                    // new state. A thrown exception returns at once and keeps the fields parsed so
                    // far; typically this is a StringIndexOutOfBoundsException once the cursor
                    // passes the end.
                    try {
                        state = state1StartOfBarcode();
                        break;
                    } catch (Exception ex) {
                        return;
                    }
                // A fully read barcode normally ends here. State 2 calls charAt with NextChar
                // equal to the length, which throws, rather than returning 99.
                case 2:
                    try{
                        state = state2FirstDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 3:
                    try{
                        state = state3SecondDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 4:
                    try{
                        state = state4SecondDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 5:
                    try{
                        state = state5SecondDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 6:
                    try{
                        state = state6SecondDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 7:
                    try{
                        state = state7SecondDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 8:
                    try{
                        state = state8SecondDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 9:
                    try{
                        state = state9SecondDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 10:
                    try{
                        state = state10SecondDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 11:
                    try{
                        state = state11ThirdDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 12:
                    try{
                        state = state12ThirdDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 13:
                    try{
                        state = state13ThirdDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 14:
                    try{
                        state = state14ThirdDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 15:
                    try{
                        state = state15ThirdDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 16:
                    try{
                        state = state16ThirdDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 17:
                    try{
                        state = state17ThirdDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 18:
                    try{
                        state = state18ThirdDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 19:
                    try{
                        state = state19ThirdDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 20:
                    try{
                        state = state20ThirdDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 21:
                    try{
                        state = state21ThirdDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 22:
                    try{
                        state = state22ThirdDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 23:
                    try{
                        state = state23ThirdDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 24:
                    try{
                        state = state24ThirdDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 25:
                    try{
                        state = state25ThirdDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                // States 26 to 32 read the fourth digit of four-digit AIs that begin 700, 703,
                // 800, 801, 802, 810 and 811.
                case 26:
                    try{
                        state = state26FourthDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 27:
                    try{
                        state = state27FourthDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 28:
                    try{
                        state = state28FourthDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 29:
                    try{
                        state = state29FourthDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 30:
                    try{
                        state = state30FourthDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 31:
                    try{
                        state = state31FourthDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
                case 32:
                    try{
                        state = state32FourthDigitApplicationIdentifier();
                        break;
                    } catch (Exception ex){
                        return;
                    }
            }
        }
    }

    private int state1StartOfBarcode(){
        // substring(0,3) throws on a barcode shorter than three characters, which ends parsing
        // with every field at its reset value, even for a bare "01". The prefix ]d2 is the AIM
        // symbology identifier for GS1 DataMatrix and is skipped.
        if(Barcode.substring(0,3).equals("]d2")){
            NextChar = 3;
            return 2;
        } else if(Barcode.substring(0,2).equals("01")){
            // Without the prefix, the barcode must open with AI 01. The cursor stays at 0 so state
            // 2 reads that 0 as the first AI digit. Any other start gives state 99, and nothing is
            // read.
            NextChar = 0;
            return 2;
        } else {
            return 99;
        }
    }

    private int state2FirstDigitApplicationIdentifier(){
        // Reads the first digit of the next AI and advances past it; each later state consumes
        // only the characters it handles.
        char next = Barcode.charAt(NextChar++);

        switch (next){
            case 29:
                // group separator, read the next AI
                return 2;
            case '0':
                return 3;
            case '1':
                return 4;
            case '2':
                return 5;
            case '3':
                return 6;
            case '4':
                return 7;
            case '7':
                return 8;
            case '8':
                return 9;
            case '9':
                return 10;
            // First digits 5 and 6, and any other character, stop parsing and leave later AIs
            // unread.
            default:
                return 99;
        }
    }

    private int state3SecondDigitApplicationIdentifier(){
        char next = Barcode.charAt(NextChar++);

        switch (next){
            case '0':
                // AI 00 has a fixed 18-digit value. Fixed-length skips like this check neither the
                // characters nor the remaining length; if the barcode is shorter, the next charAt
                // throws and parsing ends.
                NextChar+=18;
                return 2;
            case '1':
                // GTIN
                StockCode = Barcode.substring(NextChar, NextChar+14);
                // The substring throws if fewer than 14 characters remain, which ends parsing with
                // StockCode still empty. Example: "0109312345678907" leaves StockCode
                // "09312345678907" and NextChar at 16.
                NextChar+=14;
                return 2;
            // AI 02 skips a fixed 14-digit value.
            case '2':
                NextChar+=14;
                return 2;
            default:
                return 99;
        }
    }

    private int state4SecondDigitApplicationIdentifier(){
        char next = Barcode.charAt(NextChar++);

        switch (next){
            case '0':
                // batch code
                BatchCode = readVariableLengthString(20);
                // The batch read stops at a separator, the end or 20 characters. Adding its length
                // leaves the cursor on any separator, which state 2 then consumes. Example:
                // "10AB12" then GS moves the cursor 4 past the AI, onto the GS.
                NextChar += BatchCode.length();
                return 2;
            // AIs 11, 12, 13 and 15 carry six-digit dates that are only skipped; a 14, 16 or other
            // digit here stops parsing.
            case '1':
                NextChar += 6;
                return 2;
            case '2':
                NextChar += 6;
                return 2;
            case '3':
                NextChar += 6;
                return 2;
            case '5':
                NextChar += 6;
                return 2;
            case '7':
                // expiry date
                ExpiryDate = readFixedLengthDate();
                // The cursor advances a fixed six whatever readFixedLengthDate returned.
                NextChar += 6;
                return 2;
            default:
                return 99;
        }
    }

    private int state5SecondDigitApplicationIdentifier(){
        char next = Barcode.charAt(NextChar++);

        switch (next){
            // AI 20 has a fixed two-digit value.
            case '0':
                NextChar += 2;
                return 2;
            case '1':
                // serial number
                SerialNo = readVariableLengthString(20);
                // As with the batch code, a separator right after 21 gives an empty SerialNo and
                // leaves the cursor on the separator.
                NextChar += SerialNo.length();
                return 2;
            case '2':
                // The AI 22 value, up to 29 characters, is read only to move past it.
                String tmp = readVariableLengthString(29);
                NextChar += tmp.length();
                return 2;
            // AIs beginning 24 and 25 need a third digit, handled by states 11 and 12.
            case '4':
                return 11;
            case '5':
                return 12;
            default:
                return 99;
        }
    }

    private int state6SecondDigitApplicationIdentifier(){
        char next = Barcode.charAt(NextChar++);

        switch (next){
            // AIs 30 and 37 hold values of up to eight characters, which are skipped.
            case '0':
                String tmp = readVariableLengthString(8);
                NextChar += tmp.length();
                return 2;
            // AIs beginning 31 to 36 have four digits and a six-digit value. States 13 to 18 take
            // their third and fourth digits.
            case '1':
                return 13;
            case '2':
                return 14;
            case '3':
                return 15;
            case '4':
                return 16;
            case '5':
                return 17;
            case '6':
                return 18;
            case '7':
                tmp = readVariableLengthString(8);
                NextChar += tmp.length();
                return 2;
            // AIs beginning 39 have variable values and go to state 19; 38 and other digits stop.
            case '9':
                return 19;
            default:
                return 99;
        }
    }

    private int state7SecondDigitApplicationIdentifier(){
        char next = Barcode.charAt(NextChar++);

        // AIs 40, 41 and 42 each need a third digit; other digits stop parsing.
        switch (next){
            case '0':
                return 20;
            case '1':
                return 21;
            case '2':
                return 22;
            default:
                return 99;
        }
    }

    private int state8SecondDigitApplicationIdentifier(){
        char next = Barcode.charAt(NextChar++);

        // Only 70 is followed further; any other second digit stops parsing.
        switch (next){
            case '0':
                return 23;

            default:
                return 99;
        }
    }

    private int state9SecondDigitApplicationIdentifier(){
        char next = Barcode.charAt(NextChar++);

        // 80 and 81 go on to a third digit in states 24 and 25; other digits stop.
        switch (next){
            case '0':
                return 24;
            case '1':
                return 25;
            default:
                return 99;
        }
    }

    private int state10SecondDigitApplicationIdentifier(){
        char next = Barcode.charAt(NextChar++);

        // 90 to 99 take a value of up to 30 characters that is read only to move past it; both
        // branches do the same thing.
        switch (next){
            case '0':
                String tmp = readVariableLengthString(30);
                NextChar += tmp.length();
                return 2;
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                tmp = readVariableLengthString(30);
                NextChar += tmp.length();
                return 2;
            default:
                return 99;
        }
    }

    private int state11ThirdDigitApplicationIdentifier(){
        char next = Barcode.charAt(NextChar++);

        switch (next){
            // Values of 240 (up to 30 characters) and 242 (up to 6) are skipped.
            case '0':
                String tmp = readVariableLengthString(30);
                NextChar += tmp.length();
                return 2;
            case '1':
                // stock code
                StockCode = readVariableLengthString(30);
                // Overwrites any GTIN from an earlier AI 01, and is overwritten by an AI 01 that
                // follows. Example: "01" plus 14 digits, then GS, then "241PART9" ends with
                // StockCode "PART9".
                NextChar += StockCode.length();
                return 2;
            case '2':
                tmp = readVariableLengthString(6);
                NextChar += tmp.length();
                return 2;
            default:
                return 99;
        }
    }

    private int state12ThirdDigitApplicationIdentifier(){
        char next = Barcode.charAt(NextChar++);

        switch (next){
            case '0':
                String tmp = readVariableLengthString(30);
                NextChar += tmp.length();
                return 2;
            case '1':
                tmp = readVariableLengthString(30);
                NextChar += tmp.length();
                return 2;
            // 253 has a fixed 13-character part followed by up to 17 more, while 250, 251 and 254
            // are variable only. A 252 stops parsing.
            case '3':
                NextChar += 13;
                tmp = readVariableLengthString(17);
                NextChar += tmp.length();
                return 2;
            case '4':
                tmp = readVariableLengthString(20);
                NextChar += tmp.length();
                return 2;
            default:
                return 99;
        }
    }

    private int state13ThirdDigitApplicationIdentifier(){
        // For AIs beginning 31, reads the third digit without advancing, then skips it and the
        // unchecked fourth digit together, then the six-digit value: ten characters for the whole
        // AI. Only third digits 0 to 6 are accepted. Example: "3103000500" leaves the cursor ten
        // places past the AI's start.
        char next = Barcode.charAt(NextChar);
        NextChar += 2;

        switch (next){
            case '0':
                NextChar+=6;
                return 2;
            case '1':
                NextChar+=6;
                return 2;
            case '2':
                NextChar+=6;
                return 2;
            case '3':
                NextChar+=6;
                return 2;
            case '4':
                NextChar+=6;
                return 2;
            case '5':
                NextChar+=6;
                return 2;
            case '6':
                NextChar+=6;
                return 2;
            default:
                return 99;
        }
    }

    private int state14ThirdDigitApplicationIdentifier(){
        // Same layout as state 13 for AIs beginning 32, accepting any third digit from 0 to 9.
        char next = Barcode.charAt(NextChar);
        NextChar += 2;

        switch (next){
            case '0':
                NextChar+=6;
                return 2;
            case '1':
                NextChar+=6;
                return 2;
            case '2':
                NextChar+=6;
                return 2;
            case '3':
                NextChar+=6;
                return 2;
            case '4':
                NextChar+=6;
                return 2;
            case '5':
                NextChar+=6;
                return 2;
            case '6':
                NextChar+=6;
                return 2;
            case '7':
                NextChar+=6;
                return 2;
            case '8':
                NextChar+=6;
                return 2;
            case '9':
                NextChar+=6;
                return 2;
            default:
                return 99;
        }
    }

    private int state15ThirdDigitApplicationIdentifier(){
        // AIs beginning 33: third digit 0 to 7, then the same ten-character layout as state 13.
        char next = Barcode.charAt(NextChar);
        NextChar += 2;

        switch (next){
            case '0':
                NextChar+=6;
                return 2;
            case '1':
                NextChar+=6;
                return 2;
            case '2':
                NextChar+=6;
                return 2;
            case '3':
                NextChar+=6;
                return 2;
            case '4':
                NextChar+=6;
                return 2;
            case '5':
                NextChar+=6;
                return 2;
            case '6':
                NextChar+=6;
                return 2;
            case '7':
                NextChar+=6;
                return 2;
            default:
                return 99;
        }
    }

    private int state16ThirdDigitApplicationIdentifier(){
        // AIs beginning 34: any third digit from 0 to 9, same ten-character layout.
        char next = Barcode.charAt(NextChar);
        NextChar += 2;

        switch (next){
            case '0':
                NextChar+=6;
                return 2;
            case '1':
                NextChar+=6;
                return 2;
            case '2':
                NextChar+=6;
                return 2;
            case '3':
                NextChar+=6;
                return 2;
            case '4':
                NextChar+=6;
                return 2;
            case '5':
                NextChar+=6;
                return 2;
            case '6':
                NextChar+=6;
                return 2;
            case '7':
                NextChar+=6;
                return 2;
            case '8':
                NextChar+=6;
                return 2;
            case '9':
                NextChar+=6;
                return 2;
            default:
                return 99;
        }
    }

    private int state17ThirdDigitApplicationIdentifier(){
        // AIs beginning 35: third digit 0 to 7; other third digits stop parsing.
        char next = Barcode.charAt(NextChar);
        NextChar += 2;

        switch (next){
            case '0':
                NextChar+=6;
                return 2;
            case '1':
                NextChar+=6;
                return 2;
            case '2':
                NextChar+=6;
                return 2;
            case '3':
                NextChar+=6;
                return 2;
            case '4':
                NextChar+=6;
                return 2;
            case '5':
                NextChar+=6;
                return 2;
            case '6':
                NextChar+=6;
                return 2;
            case '7':
                NextChar+=6;
                return 2;
            default:
                return 99;
        }
    }

    private int state18ThirdDigitApplicationIdentifier(){
        // AIs beginning 36: any third digit from 0 to 9, same ten-character layout.
        char next = Barcode.charAt(NextChar);
        NextChar += 2;

        switch (next){
            case '0':
                NextChar+=6;
                return 2;
            case '1':
                NextChar+=6;
                return 2;
            case '2':
                NextChar+=6;
                return 2;
            case '3':
                NextChar+=6;
                return 2;
            case '4':
                NextChar+=6;
                return 2;
            case '5':
                NextChar+=6;
                return 2;
            case '6':
                NextChar+=6;
                return 2;
            case '7':
                NextChar+=6;
                return 2;
            case '8':
                NextChar+=6;
                return 2;
            case '9':
                NextChar+=6;
                return 2;
            default:
                return 99;
        }
    }

    private int state19ThirdDigitApplicationIdentifier(){
        // The third and fourth digits of 39 AIs are skipped together as in state 13. 390 and 392
        // are followed by up to 15 characters, while 391 and 393 first skip three fixed
        // characters. Example: "3932" + "978" + "1250" skips "978", then moves past "1250" by its
        // length.
        char next = Barcode.charAt(NextChar);
        NextChar += 2;

        switch (next){
            case '0':
                String tmp = readVariableLengthString(15);
                NextChar+=tmp.length();
                return 2;
            case '1':
                NextChar+=3;
                tmp = readVariableLengthString(15);
                NextChar+=tmp.length();
                return 2;
            case '2':
                tmp = readVariableLengthString(15);
                NextChar+=tmp.length();
                return 2;
            case '3':
                NextChar+=3;
                tmp = readVariableLengthString(15);
                NextChar+=tmp.length();
                return 2;
            default:
                return 99;
        }
    }

    private int state20ThirdDigitApplicationIdentifier(){
        // 400, 401 and 403 take up to 30 characters, and 402 is a fixed 17 digits; other third
        // digits stop.
        char next = Barcode.charAt(NextChar++);

        switch (next){
            case '0':
                String tmp = readVariableLengthString(30);
                NextChar+=tmp.length();
                return 2;
            case '1':
                tmp = readVariableLengthString(30);
                NextChar+=tmp.length();
                return 2;
            case '2':
                NextChar+=17;
                return 2;
            case '3':
                tmp = readVariableLengthString(30);
                NextChar+=tmp.length();
                return 2;
            default:
                return 99;
        }
    }

    private int state21ThirdDigitApplicationIdentifier(){
        // 410 to 415 each carry a fixed 13-digit value, which is skipped.
        char next = Barcode.charAt(NextChar++);

        switch (next){
            case '0':
                NextChar+=13;
                return 2;
            case '1':
                NextChar+=13;
                return 2;
            case '2':
                NextChar+=13;
                return 2;
            case '3':
                NextChar+=13;
                return 2;
            case '4':
                NextChar+=13;
                return 2;
            case '5':
                NextChar+=13;
                return 2;
            default:
                return 99;
        }
    }

    private int state22ThirdDigitApplicationIdentifier(){
        // 420 takes up to 20 characters, and 421 takes three fixed then up to 9. 423 takes three
        // fixed then up to 12, and 422, 424, 425 and 426 take a fixed three. Other digits stop.
        char next = Barcode.charAt(NextChar++);

        switch (next){
            case '0':
                String tmp = readVariableLengthString(20);
                NextChar+=tmp.length();
                return 2;
            case '1':
                NextChar+=3;
                tmp = readVariableLengthString(9);
                NextChar+=tmp.length();
                return 2;
            case '2':
                NextChar+=3;
                return 2;
            case '3':
                NextChar+=3;
                tmp = readVariableLengthString(12);
                NextChar+=tmp.length();
                return 2;
            case '4':
                NextChar+=3;
                return 2;
            case '5':
                NextChar+=3;
                return 2;
            case '6':
                NextChar+=3;
                return 2;
            default:
                return 99;
        }
    }

    private int state23ThirdDigitApplicationIdentifier(){
        // 700 goes to state 26 and 703 to state 27; 701, 702 and other digits stop.
        char next = Barcode.charAt(NextChar++);

        switch (next){
            case '0':
                return 26;
            case '3':
                return 27;
            default:
                return 99;
        }
    }

    private int state24ThirdDigitApplicationIdentifier(){
        // 800, 801 and 802 go to states 28, 29 and 30 for their fourth digit.
        char next = Barcode.charAt(NextChar++);

        switch (next){
            case '0':
                return 28;
            case '1':
               return 29;
            case '2':
                return 30;
            default:
                return 99;
        }
    }

    private int state25ThirdDigitApplicationIdentifier(){
        // 810 and 811 go to states 31 and 32 for their fourth digit.
        char next = Barcode.charAt(NextChar++);

        switch (next){
            case '0':
                return 31;
            case '1':
                return 32;
            default:
                return 99;
        }
    }

    private int state26FourthDigitApplicationIdentifier(){
        // 7001 is a fixed 13 and 7002 up to 30; 7003 is a fixed 10 and 7004 up to 4. 7000 and 7005
        // or above stop parsing.
        char next = Barcode.charAt(NextChar++);

        switch (next){
            case '1':
                NextChar+=13;
                return 2;
            case '2':
                String tmp = readVariableLengthString(30);
                NextChar+=tmp.length();
                return 2;
            case '3':
                NextChar+=10;
                return 2;
            case '4':
                tmp = readVariableLengthString(4);
                NextChar+=tmp.length();
                return 2;
            default:
                return 99;
        }
    }

    private int state27FourthDigitApplicationIdentifier(){
        char next = Barcode.charAt(NextChar++);

        // Any fourth digit is accepted for 703. Three fixed characters are skipped before a value
        // of up to 27.
        if(next < '0' || next > '9')
            return 99;
        else {
            NextChar+=3;
            String tmp = readVariableLengthString(27);
            NextChar+=tmp.length();
            return 2;
        }
    }

    private int state28FourthDigitApplicationIdentifier(){
        // 8001, 8005 and 8006 are fixed at 14, 6 and 18, and 8002, 8004 and 8007 are variable.
        // 8003 and 8008 have a fixed part of 14 or 8, followed by up to 16 or 4.
        char next = Barcode.charAt(NextChar++);

        switch (next){
            case '1':
                NextChar+=14;
                return 2;
            case '2':
                String tmp = readVariableLengthString(20);
                NextChar+=tmp.length();
                return 2;
            case '3':
                NextChar+=14;
                tmp  = readVariableLengthString(16);
                NextChar+=tmp.length();
                return 2;
            case '4':
                tmp = readVariableLengthString(30);
                NextChar+=tmp.length();
                return 2;
            case '5':
                NextChar+=6;
                return 2;
            case '6':
                NextChar+=18;
                return 2;
            case '7':
                tmp = readVariableLengthString(30);
                NextChar+=tmp.length();
                return 2;
            case '8':
                NextChar+=8;
                tmp = readVariableLengthString(4);
                NextChar+=tmp.length();
                return 2;
            default:
                return 99;
        }
    }

    private int state29FourthDigitApplicationIdentifier(){
        char next = Barcode.charAt(NextChar++);

        // Only 8018 is accepted, with a fixed 18-digit value.
        if(next != '8')
            return 99;
        else {
            NextChar+=18;
            return 2;
        }
    }

    private int state30FourthDigitApplicationIdentifier(){
        char next = Barcode.charAt(NextChar++);

        // Only 8020 is accepted, with a value of up to 25 characters.
        if(next != '0')
            return 99;
        else {
            String tmp = readVariableLengthString(25);
            NextChar+=tmp.length();
            return 2;
        }
    }

    private int state31FourthDigitApplicationIdentifier(){
        char next = Barcode.charAt(NextChar++);

        // 8100, 8101 and 8102 have fixed lengths of 6, 10 and 2.
        switch (next){
            case '0':
                NextChar+=6;
                return 2;
            case '1':
                NextChar+=10;
                return 2;
            case '2':
                NextChar+=2;
                return 2;
            default:
                return 99;
        }
    }

    private int state32FourthDigitApplicationIdentifier(){
        char next = Barcode.charAt(NextChar++);

        // Only 8110 is accepted; its value of up to 30 characters is skipped, and any other fourth
        // digit stops parsing.
        if(next != '0')
            return 99;
        else {
            String tmp = readVariableLengthString(30);
            NextChar+=tmp.length();
            return 2;
        }
    }
}
