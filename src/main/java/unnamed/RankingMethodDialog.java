package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.alveto.omrevaluator.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Picks how results are ranked: "Standard" (competition ranking: marks 90, 90, 80 rank 1, 1, 3)
 * or Constants.RANK_DENSE (1, 1, 2), the values ResultCalculator.assignRanks reads. The chosen
 * value goes to the callback. The dialog appears as soon as the object is constructed.
 */
public class RankingMethodDialog {
    public static final String RANK_STANDARD = "Standard";
    public static final String[] METHODS = {RANK_STANDARD, Constants.RANK_DENSE};

    public Context context;
    public ActionCallback callback;
    public String rankingMethod;

    public RankingMethodDialog(Context context, ActionCallback callback, String rankingMethod) {
        this.context = context;
        this.callback = callback;
        this.rankingMethod = rankingMethod;
        showDialog();
    }

    public final void showDialog() {
        // A stored null or unknown method ranks like Standard, so Standard is shown checked.
        int checked = Constants.RANK_DENSE.equals(rankingMethod) ? 1 : 0;
        new MaterialAlertDialogBuilder(context, R.style.Material_Alert_Dialog_1)
                .setTitle(R.string.ranking_method)
                .setSingleChoiceItems(METHODS, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onAction(METHODS[which]);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
