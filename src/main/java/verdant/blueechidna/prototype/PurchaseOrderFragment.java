/*
 * An empty fragment whose only member is a public no-argument constructor.
 */
package verdant.blueechidna.prototype;

import androidx.fragment.app.Fragment;

public class PurchaseOrderFragment extends Fragment {

	public PurchaseOrderFragment()
	{
		
	}
}
