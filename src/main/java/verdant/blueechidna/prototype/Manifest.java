/*
 * Declares one permission name as a string constant inside a nested class.
 */
package verdant.blueechidna.prototype;

public final class Manifest {
    public final static class permission {
        /**
         * A compile-time constant, so Java inlines this value into code that references it.
         */
        public final static String SCANNER_RESULT_RECEIVER =
                "verdant.blueechidna.prototype.permission.SCANNER_RESULT_RECEIVER";
    }
}
