/*
 * Reconciles the user's bookmark and read-it-later flags with the server, starting from a
 * confirmation dialog. doAll shows the dialog, and confirming it starts the sync icon spinning and
 * calls checkFlagsSync for bookmarks. Each pass compares the server's comma-separated flag ids
 * with the local ids through Utilities.arrayDiff in both argument orders, then hands the results
 * to FlagHandler to push and pull. The bookmark pass starts the read-it-later pass, and only that
 * second pass records the sync time, refreshes the list and stops the icon, so doAll must have set
 * syncIcon first.
 */
package com.dalvenor.app.user;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenor.app.R;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.database.DatabaseHandler;
import com.dalvenor.app.database.FlagHandler;
import com.dalvenor.app.Skeleton.Widget.PersianButton;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.Utilities;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class Sync extends DatabaseHandler {

    private Context context;
    SessionManager sessionManager;
    Common common;
    FlagHandler flagHandler;
    Api api;
    /**
     * Assigned only in doAll; the read-it-later success branch calls clearAnimation on it, so
     * calling checkFlagsSync directly before doAll would leave it null there.
     */
    ImageView syncIcon;

    public Sync(Context context) {
        super(context);
        this.context = context;
        api = new Api(context);
        sessionManager = new SessionManager(context);
        flagHandler = new FlagHandler(context);
        common = new Common(context);
    }

    /**
     * Builds the confirmation dialog from R.layout.alert_dialog and adds a single OK button at run
     * time; the sync only starts from that button's click handler.
     */
    public void doAll(View behindFragment) {

        syncIcon = (ImageView) behindFragment.findViewById(R.id.sync_icon);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = dialog.getLayoutInflater();
        View dialogContent = inflater.inflate(R.layout.alert_dialog, null);

        TextView message = (TextView) dialogContent.findViewById(R.id.message);
        message.setText(context.getString(R.string.sync_message));

        LinearLayout buttonsWrapper = (LinearLayout) dialogContent.findViewById(R.id.buttons_wrapper);

        PersianButton confirmButton = new PersianButton(context);
        LinearLayout.LayoutParams confirmButtonLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Layout margins are in raw pixels, so this gap changes with screen density.
        confirmButtonLayout.bottomMargin = 10;
        confirmButton.setLayoutParams(confirmButtonLayout);
        confirmButton.setText(context.getString(R.string.ok));
        confirmButton.setBackgroundResource(R.drawable.dialog_button);
        buttonsWrapper.addView(confirmButton);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog before the network work starts, so the spinning icon is the
                // only progress feedback.
                dialog.dismiss();
                //Set rotate icon
                Animation rotation = AnimationUtils.loadAnimation(syncIcon.getContext(), R.anim.rotate);
                // The rotation keeps running until the read-it-later pass reaches its success
                // branch, which is the only place that clears it.
                syncIcon.startAnimation(rotation);
                //call do all sync
                checkFlagsSync(FlagHandler.BOOKMARK_FLAG);
            }
        });

        dialog.setContentView(dialogContent);

        // Older platforms blur the window behind the dialog; newer ones get a plain color
        // background instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        } else {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x7000000));
        }

        dialog.show();
    }

    /**
     * Handles one flag type per call and chains the next type from its own success callback, so
     * the passes run one after another.
     */
    public void checkFlagsSync(final int type) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "user");
        params.put("id", "flags_id");
        params.put("type", String.valueOf(type));

        // Only onSuccess is overridden; the response body is read as flag ids separated by commas.
        api.post(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {

                ArrayList<String> allFlagsNid = flagHandler.getAllFlagsNid(type);
                // The local ids are copied into an array because Utilities.arrayDiff takes String
                // arrays on both sides.
                String[] allFlagsNidArray = new String[allFlagsNid.size()];
                allFlagsNidArray = allFlagsNid.toArray(allFlagsNidArray);
                // For example, "12,15,20" becomes ["12", "15", "20"], which is then compared
                // against the local ids.
                String[] flagNids = response.split(",");

                //get lacked server flags
                String[] toCreateServer = Utilities.arrayDiff(flagNids, allFlagsNidArray);
                //save flags on server
                flagHandler.saveFlagsOnServer(toCreateServer, type);

                //get lacked local flags
                String[] toCreateLocal = Utilities.arrayDiff(allFlagsNidArray, flagNids);
                //retrieve flags from server
                flagHandler.retrieveFlagsFromServer(toCreateLocal, type);

                //recursive to next call
                if (type == FlagHandler.BOOKMARK_FLAG) {
                    // Bookmarks finish first, then the same steps repeat for read-it-later flags.
                    checkFlagsSync(FlagHandler.READITLATER_FLAG);
                } else if (type == FlagHandler.READITLATER_FLAG) {
                    //update last sync
                    ContentValues data = new ContentValues();
                    // The completion time is stored on the current user only after both passes
                    // have succeeded.
                    data.put("last_sync", Utilities.time());
                    sessionManager.updateCurrentUser(data);
                    Toast.makeText(context, "همگام سازی با موفقیت انجام شد.", Toast.LENGTH_LONG).show();
                    //update News List
                    api.updateList();
                    syncIcon.clearAnimation();//clear animation
                }
            }
        });
    }

}
