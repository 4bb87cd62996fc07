/*
 * Dialog constructed with the FullScreen_Dialog style; onCreate adds nothing beyond the base
 * Dialog setup.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.alveto.omrevaluator.R;

public  class FullScreenDialog extends Dialog {


    public FullScreenDialog(Context context) {
        super(context, R.style.FullScreen_Dialog);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
}
