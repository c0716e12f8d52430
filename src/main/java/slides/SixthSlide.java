/*
 * Inflates the sixth_slide layout and returns it unattached; container only provides the layout
 * parameters for its root.
 */
package slides;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenex.sms.R;

public class SixthSlide extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sixth_slide, container, false);
	}
}
