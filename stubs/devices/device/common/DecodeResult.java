// Stand-in for the Point Mobile SDK's device.common.DecodeResult: holds one decoded barcode; toString() gives its text.
package device.common;

public class DecodeResult {
    public String decodeValue = "";

    public DecodeResult recycle() {
        decodeValue = "";
        return this;
    }

    @Override
    public String toString() {
        return decodeValue;
    }
}
