// Stand-in for the Point Mobile PM60 SDK's device.scanner.DecodeResult: holds one decoded barcode; toString() gives its text.
package device.scanner;

public class DecodeResult {
    public String decodeValue = "";

    public void recycle() {
        decodeValue = "";
    }

    @Override
    public String toString() {
        return decodeValue;
    }
}
