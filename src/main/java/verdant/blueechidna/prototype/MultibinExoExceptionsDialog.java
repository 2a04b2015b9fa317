/*
 * A dialog that offers two ways to resolve the selected multi-bin exception, one button for each
 * ExoExceptionsType, and hands the choice to the owning activity's confirmation step.
 */
package verdant.blueechidna.prototype;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MultibinExoExceptionsDialog extends Dialog
{
	private MultiBinExoExceptionsListActivity parent;

	public MultibinExoExceptionsDialog(MultiBinExoExceptionsListActivity activity)
	{

		super(activity);

		this.parent = activity;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.multibin_exo_exceptions_dialog);

		Button btnUpdateBE = (Button) findViewById(R.id.btn_multibin_exo_exceptions_be);
		Button btnUpdateExo = (Button) findViewById(R.id.btn_multibin_exo_exceptions_exonet);

		btnUpdateBE.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The chooser is dismissed before the confirmation dialog opens, so only the
				// Yes/No prompt stays on screen. The activity's mSelectedStockItem, set when the
				// row was tapped, identifies the item.
				MultibinExoExceptionsDialog.this.dismiss();
				MultibinExoExceptionsDialog.this.parent.showConfirmDialog(MultiBinExoExceptionsListActivity.ExoExceptionsType.BLUE_ECHIDNA);
			}
		});

		btnUpdateExo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				MultibinExoExceptionsDialog.this.dismiss();
				MultibinExoExceptionsDialog.this.parent.showConfirmDialog(MultiBinExoExceptionsListActivity.ExoExceptionsType.EXONET);
			}
		});
	}
}
