/*
 * Single-method callback interface whose implementers receive a DismissDialogFragment through
 * onDismissDialog.
 */
package verdant.blueechidna.prototype.Utility;

public interface DismissDialogListener {
    void onDismissDialog(DismissDialogFragment dialog);
}
