/*
 * Shows a dialog where the user types a promo code and sends it to a coupon web service. The
 * request carries the code and a key built by DeviceKeyGenerator. The positive-button handler
 * builds the query with getHttpQuery and runs it on HttpGetAsyncTask. The task reports back
 * through OnEventListener, and the callback parses a numeric item code from the reply. That code
 * is mapped to a PurchaseItem, which either records a purchase in LicenseManager or awards points
 * through PointsHelper, before updatePurchasedItems tells the web bridge. onCreateDialog stores
 * the hosting activity and its application context in fields, and the asynchronous callbacks rely
 * on them after the click handler has returned.
 */
package com.evvobex.alchemyclassic.legacy.promocodes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvobex.alchemyclassic.R;
import com.evvobex.alchemyclassic.bridge.AppBridgeWebEngine;
import com.evvobex.alchemyclassic.legacy.PointsHelper;
import com.evvobex.alchemyclassic.legacy.billing.AlchemyClassicPurchaseItem;
import com.evvobex.alchemyclassic.legacy.billing.LicenseManager;
import com.evvobex.alchemyclassic.legacy.billing.PurchaseItem;
import com.evvobex.alchemyclassic.legacy.utils.DeviceKeyGenerator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Dialog fragment for entering promo codes; onDestroy tells the web bridge that the native dialog
 * is gone, however the dialog was closed.
 */
public class PromocodesDialogFragment extends DialogFragment
{
    public static final String TAG = "PromocodesDialogFragment";
    /**
     * Application context captured in onCreateDialog and handed to HttpGetAsyncTask; null until
     * the dialog has been created.
     */
    private Context mContext;
    /**
     * Hosting activity captured in onCreateDialog so the asynchronous callback can still reach it
     * through OnEventListener.getActivity after the click handler has finished.
     */
    private Activity mActivity;

    /**
     * Returns at most the first 10 characters of the device key, for display only: a 32-character
     * key yields its first 10, and a 6-character key is returned whole. The server query sends the
     * full key instead.
     */
    private String getKey()
    {
        String key = DeviceKeyGenerator.generateKey("PromoCode", getActivity().getApplicationContext());
        // The bound is min(length, 10), so substring never runs past the end of a short key.
        return key.substring(0, (key.length() < 10) ? key.length() : 10);
    }
    /**
     * Builds the GET URL for a coupon lookup, URI-encoding both the typed code and the untruncated
     * device key so spaces or symbols in the code cannot break the query string.
     */
    private String getHttpQuery(String couponKey)
    {
        // Uses the same "PromoCode" seed as getKey, so the shortened key shown to the user is a
        // prefix of the key sent here.
        String generatedKey = DeviceKeyGenerator.generateKey("PromoCode", getActivity().getApplicationContext());
        String query = "http://coupons.example/Coupon.ashx?couponKey=" + Uri.encode(couponKey) + "&deviceKey=" + Uri.encode(generatedKey);
        return  query;
    }

    /**
     * Reads the current license state and, when either the remove-advert item or the
     * unlock-elements item is valid, calls the same bridge method that unlocks the elements pack
     * and removes the ad banner. When neither is valid, nothing is sent. It runs after every
     * successful grant, so the web side picks up new licenses at once.
     */
    private void updatePurchasedItems()
    {
        // Uses the stored mActivity rather than getActivity(), because this runs from an
        // asynchronous callback that may fire after the fragment has left its activity.
        final AlchemyClassicPurchaseItem removeAdvertItem = LicenseManager.getRemoveAdvertItem(mActivity.getApplicationContext());
        final AlchemyClassicPurchaseItem unlockElementsItem = LicenseManager.getUnlockElementsItem(mActivity.getApplicationContext());
        // All three branches make the same bridge call, so the outcome depends only on whether at
        // least one of the two items is valid.
        if (removeAdvertItem.isValid() && unlockElementsItem.isValid())
            AppBridgeWebEngine.getInstance().getBridgeResponder().unlockElementsPackAndRemoveAdBannerByPromoCode();
        else
        if (unlockElementsItem.isValid())
            AppBridgeWebEngine.getInstance().getBridgeResponder().unlockElementsPackAndRemoveAdBannerByPromoCode();
        else
        if (removeAdvertItem.isValid())
            AppBridgeWebEngine.getInstance().getBridgeResponder().unlockElementsPackAndRemoveAdBannerByPromoCode();
    }


    /**
     * Factory that returns a fresh fragment with no arguments; the dialog needs no input besides
     * the hosting activity.
     */
    public static PromocodesDialogFragment create() {
        PromocodesDialogFragment frag = new PromocodesDialogFragment();
        return frag;
    }

    /**
     * Public no-argument constructor, which Android requires to re-create the fragment after a
     * configuration change.
     */
    public PromocodesDialogFragment()
    {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The returned base dialog is discarded; the AlertDialog built below is what gets shown.
        super.onCreateDialog(savedInstanceState);

        // Both fields are set before any listener is created, so the click handler and the network
        // callback can use them.
        mContext = getActivity().getApplicationContext();
        mActivity = getActivity();

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the activation layout with the activity's view of that id as the parent, if the
        // activity has one.
        View layout = inflater.inflate(R.layout.activate_dialog,
                (ViewGroup) getActivity().findViewById(R.id.activate_promo_code_layout));
        final EditText couponEdit = (EditText)layout.findViewById(R.id.promo_code_edit_text);

        //build info text for current phone head
        TextView statusView = (TextView)layout.findViewById(R.id.activate_status);
        // Status line reads the localized info text, a space and the shortened device key.
        String textStatus = getResources().getString(R.string.activate_dialog_info) + " " + getKey();
        statusView.setText(textStatus);

        String activateText = getResources().getString(R.string.activate_text);
        String closeName = getResources().getString(R.string.activate_dialog_close);
        String title = getResources().getString(R.string.activate_dialog_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);

        builder.setTitle(title);
        // Activate button: an empty code shows a toast; otherwise the lookup is started
        // asynchronously, and the reply is handled in onSuccess or onFailure on the UI thread.
        builder.setPositiveButton(activateText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Captured as final so the anonymous listener can later check and save this exact
                // code.
                final String couponIdReal = couponEdit.getText().toString().trim();
                // trim() has already removed surrounding whitespace, so a code of only spaces
                // counts as empty here.
                if (couponIdReal != null && couponIdReal.length() != 0)
                {
                    String query = getHttpQuery(couponIdReal);

                    //here we go to retrieve data from special web server.
                    new HttpGetAsyncTask(mContext, query, new OnEventListener<String>()
                    {
                        // Inside this listener, unqualified getActivity() calls this method, not
                        // the fragment's, so every callback line below uses the stored mActivity.
                        @Override
                        public Activity getActivity() {
                            return mActivity;
                        }

                        // Receives the response body when the request succeeded with HTTP 200 and
                        // threw no exception.
                        @Override
                        public void onSuccess(String result)
                        {
                            if (result != null && result.trim().length() != 0)
                            {
                                // The item code is the text after the first colon: a reply such as
                                // "x:3" gives parts[1] = "3" and response 3. With no colon,
                                // indexing parts[1] throws, and the catch below shows the
                                // incorrect-action toast.
                                String[] parts = result.split(":");
                                try {
                                    int response = Integer.parseInt(parts[1]);

                                    // Maps the numeric code to a PurchaseItem; a code with no item
                                    // gives null and is rejected at once.
                                    PurchaseItem item = PurchaseItem.getItem(response);

                                    if (item == null)
                                    {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_incorrect_action_code, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                        return;
                                    }

                                    // A negative code that does map to an item is still refused,
                                    // with the expired-or-activated message, before any grant.
                                    if (response < 0)
                                    {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_expired_or_activated, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                        return;
                                    }

                                    // The combined item records two separate purchases,
                                    // unlock-all-elements and remove-advert, so each license can
                                    // later be checked on its own.
                                    if (PurchaseItem.PROMO_CODE_UNLOCK_ALL_ELEMENTS_AND_REMOVE_ADVERTS.equals(item))
                                    {
                                        // The false third argument matches every other
                                        // purchaseItem call in this handler.
                                        LicenseManager.purchaseItem(getActivity(), PurchaseItem.PROMO_CODE_UNLOCK_ALL_ELEMENTS.getItemId(), false);
                                        LicenseManager.purchaseItem(getActivity(), PurchaseItem.PROMO_CODE_REMOVE_ADVERT.getItemId(), false);
                                        updatePurchasedItems();
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_advert_removed, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                        return;
                                    }

                                    // License-type items are granted without checking
                                    // isPromoCodeUsed; only the points items below go through that
                                    // check.
                                    if (PurchaseItem.PROMO_CODE_REMOVE_ADVERT.equals(item))
                                    {
                                        LicenseManager.purchaseItem(getActivity(), item.getItemId(), false);
                                        updatePurchasedItems();
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_advert_removed, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                        return;
                                    }

                                    if (PurchaseItem.PROMO_CODE_UNLOCK_ALL_ELEMENTS.equals(item))
                                    {
                                        LicenseManager.purchaseItem(getActivity(), item.getItemId(), false);
                                        updatePurchasedItems();
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_all_elements_unlocked, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                        return;
                                    }

                                    if (PurchaseItem.PROMO_CODE_UNLOCK_SMALL_ELEMENTS_PACK.equals(item))
                                    {
                                        LicenseManager.purchaseItem(getActivity(), item.getItemId(), false);
                                        updatePurchasedItems();
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_small_elements_pack_unlocked, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                        return;
                                    }

                                    // Reached only by items that none of the license branches
                                    // matched, which here means the point awards. A code already
                                    // recorded on this device is refused.
                                    if (LicenseManager.isPromoCodeUsed(getActivity(), couponIdReal))
                                    {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_already_activated, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                        return;
                                    }

                                    // Each points item awards its own PointsHelper amount and then
                                    // saves the code, so the isPromoCodeUsed check above can find
                                    // it on a later attempt.
                                    if (PurchaseItem.GET_POINTS_1.equals(item))
                                    {
                                        PointsHelper.awardPoints(getActivity(), PointsHelper.AWARD_FOR_POINTS_1, true);
                                        LicenseManager.savePromoCode(getActivity().getApplicationContext(), couponIdReal);
                                    }
                                    else if (PurchaseItem.GET_POINTS_2.equals(item))
                                    {
                                        PointsHelper.awardPoints(getActivity(), PointsHelper.AWARD_FOR_POINTS_2, true);
                                        LicenseManager.savePromoCode(getActivity().getApplicationContext(), couponIdReal);
                                    }
                                    else if (PurchaseItem.GET_POINTS_3.equals(item))
                                    {
                                        PointsHelper.awardPoints(getActivity().getApplicationContext(), PointsHelper.AWARD_FOR_POINTS_3, true);
                                        LicenseManager.savePromoCode(getActivity().getApplicationContext(), couponIdReal);
                                    }
                                    else if (PurchaseItem.GET_POINTS_4.equals(item))
                                    {
                                        PointsHelper.awardPoints(getActivity().getApplicationContext(), PointsHelper.AWARD_FOR_POINTS_4, true);
                                        LicenseManager.savePromoCode(getActivity().getApplicationContext(), couponIdReal);
                                    }

                                    // Also reached when an item matches none of the branches
                                    // above; it then only refreshes the bridge and shows no toast.
                                    updatePurchasedItems();
                                }
                                catch (Exception e)
                                {
                                    // Catches parse failures and any exception thrown while
                                    // granting, logs the stack trace and reports an incorrect
                                    // action.
                                    e.printStackTrace();
                                    Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_incorrect_action, Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                            }
                            else
                            {
                                // A null, empty or whitespace-only body counts as an empty server
                                // result.
                                Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_empty_result_from_server, Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }

                        }

                        // Called for a non-200 status or for an exception thrown during the
                        // request.
                        @Override
                        public void onFailure(Exception e, Integer responseCode)
                        {
                            // With no exception and a status other than 200, the raw HTTP code is
                            // shown, for example "...response code: 404". An exception always
                            // leads to the generic internal-error toast.
                            if (e == null && responseCode != 200)
                            {
                                String text = "Error: server returned response code: " + responseCode.toString();
                                Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                                return;
                            }

                            Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_internal_error, Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    }).execute();
                }
                else
                {
                    // An empty code never reaches the network; the user is told and the dialog
                    // closes.
                    Toast.makeText(getActivity().getApplicationContext(), R.string.empty_promo_code, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    return;
                }
            }

        });
        // Close button only dismisses; onDestroy still sends the bridge notification.
        builder.setNegativeButton(closeName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Builds the same dialog as onCreateDialog, but the button handler performs the HTTP request
     * synchronously inside onClick and uses the fragment's getActivity() directly. It has no
     * combined-item branch and no check for negative codes. It is package-private, not an
     * override, so the framework does not call it.
     */
    Dialog onCreateDialogDepretaced(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.activate_dialog,
                (ViewGroup) getActivity().findViewById(R.id.activate_promo_code_layout));
        final EditText couponEdit = (EditText) layout.findViewById(R.id.promo_code_edit_text);

        //build info text for current phone head
        TextView statusView = (TextView) layout.findViewById(R.id.activate_status);
        String textStatus = getResources().getString(R.string.activate_dialog_info) + " " + getKey();
        statusView.setText(textStatus);

        String activateText = getResources().getString(R.string.activate_text);
        String closeName = getResources().getString(R.string.activate_dialog_close);
        String title = getResources().getString(R.string.activate_dialog_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);

        builder.setTitle(title);
        builder.setPositiveButton(activateText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String couponIdReal = couponEdit.getText().toString().trim();
                if (couponIdReal != null && couponIdReal.length() != 0)
                {
                    String query = getHttpQuery(couponIdReal);

                    try {
                        //here we go to retrieve data from  special web server.
                        URL url = new URL(query);
                        // The request runs in the calling thread, which here is the click
                        // handler's.
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        con.setRequestMethod("GET");
                        // Any status other than 200 skips the whole block, and the dialog gets no
                        // toast from this branch.
                        if (200 == con.getResponseCode())
                        {
                            BufferedReader br = new BufferedReader(new InputStreamReader((con.getInputStream())));

                            String output;
                            StringBuffer response = new StringBuffer();

                            // readLine drops line breaks and the pieces are appended directly, so
                            // the lines "a" and "b" become "ab" before splitting.
                            while((output=br.readLine())!=null)
                            {
                                response.append(output);
                            }

                            br.close();

                            String result = response.toString();
                            if (result != null && result.trim().length() > 0)
                            {
                                // Same "text:number" parsing as the asynchronous path: the integer
                                // after the first colon selects the PurchaseItem.
                                String[] parts = result.split(":");

                                try {
                                    int response2 = Integer.parseInt(parts[1]);
                                    PurchaseItem item = PurchaseItem.getItem(response2);

                                    if (item == null)
                                    {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_incorrect_action_code, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                        return;
                                    }

                                    if (PurchaseItem.PROMO_CODE_REMOVE_ADVERT.equals(item))
                                    {
                                        LicenseManager.purchaseItem(getActivity(), item.getItemId(), false);
                                        updatePurchasedItems();
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_advert_removed, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                        return;
                                    }

                                    if (PurchaseItem.PROMO_CODE_UNLOCK_ALL_ELEMENTS.equals(item))
                                    {
                                        LicenseManager.purchaseItem(getActivity(), item.getItemId(), false);
                                        updatePurchasedItems();
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_all_elements_unlocked, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                        return;
                                    }

                                    if (PurchaseItem.PROMO_CODE_UNLOCK_SMALL_ELEMENTS_PACK.equals(item))
                                    {
                                        LicenseManager.purchaseItem(getActivity(), item.getItemId(), false);
                                        updatePurchasedItems();
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_small_elements_pack_unlocked, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                        return;
                                    }

                                    // As in onCreateDialog, the used-code check applies only to
                                    // the points items that follow.
                                    if (LicenseManager.isPromoCodeUsed(getActivity(), couponIdReal))
                                    {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_already_activated, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                        return;
                                    }

                                    if (PurchaseItem.GET_POINTS_1.equals(item))
                                    {
                                        PointsHelper.awardPoints(getActivity(), PointsHelper.AWARD_FOR_POINTS_1, true);
                                        LicenseManager.savePromoCode(getActivity().getApplicationContext(), couponIdReal);
                                    }
                                    else if (PurchaseItem.GET_POINTS_2.equals(item))
                                    {
                                        PointsHelper.awardPoints(getActivity(), PointsHelper.AWARD_FOR_POINTS_2, true);
                                        LicenseManager.savePromoCode(getActivity().getApplicationContext(), couponIdReal);
                                    }
                                    else if (PurchaseItem.GET_POINTS_3.equals(item))
                                    {
                                        PointsHelper.awardPoints(getActivity().getApplicationContext(), PointsHelper.AWARD_FOR_POINTS_3, true);
                                        LicenseManager.savePromoCode(getActivity().getApplicationContext(), couponIdReal);
                                    }
                                    else if (PurchaseItem.GET_POINTS_4.equals(item))
                                    {
                                        PointsHelper.awardPoints(getActivity().getApplicationContext(), PointsHelper.AWARD_FOR_POINTS_4, true);
                                        LicenseManager.savePromoCode(getActivity().getApplicationContext(), couponIdReal);
                                    }

                                    updatePurchasedItems();
                                }
                                catch (Exception e)
                                {
                                    // Unlike the asynchronous path, the exception is not logged
                                    // here.
                                    Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_incorrect_action, Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                                // Returns whether the grant succeeded or failed, so the outer
                                // catch sees only network or stream errors.
                                return;
                            }
                            else
                            {
                                Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_empty_result_from_server, Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                                return;
                            }
                        }
                    } catch (Exception e)
                    {
                        // Any failure to open, read or close the connection ends here with the
                        // internal-error toast.
                        Toast.makeText(getActivity().getApplicationContext(), R.string.promo_code_internal_error, Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                }
                else
                {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.empty_promo_code, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    return;
                }
            }

        });
        builder.setNegativeButton(closeName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Runs whenever the fragment is destroyed, including after a successful activation, so the
        // web side always learns that the native dialog has closed.
        AppBridgeWebEngine.getInstance().getBridgeResponder().notifyNativeDialogClosed();
    }

    /**
     * Inner task that performs one HTTP GET in the background and hands the body or the failure to
     * an OnEventListener on the UI thread. It records the status code and any exception in fields,
     * which onPostExecute reads to pick the callback.
     */
    class HttpGetAsyncTask extends AsyncTask<Void, Void, String>
    {
        /**
         * Set only when doInBackground throws; it stays null for a plain non-200 status.
         */
        public Exception mException;
        /**
         * Stays null if the connection fails before a status is read.
         */
        private Integer m_responseCode;
        private Context mContext;
        private OnEventListener<String> mCallBack;
        private String couponUrl;

        /**
         * The listener parameter has a raw type and is assigned to the typed field unchecked.
         */
        public HttpGetAsyncTask(Context context, String url, OnEventListener callback)
        {
            couponUrl = url;
            mCallBack = callback;
            mContext = context;
        }

        /**
         * Returns the concatenated body for status 200, and null for any other status or on
         * exception.
         */
        @Override
        protected String doInBackground(Void... voids)
        {
            try
            {
                URL url = new URL(couponUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Stored before the 200 check so onPostExecute can report a non-200 code to
                // onFailure.
                m_responseCode = conn.getResponseCode();
                if (200 == m_responseCode)
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

                    String output;
                    StringBuffer response = new StringBuffer();

                    // Lines are joined without separators, as in the synchronous path.
                    while((output=br.readLine())!=null)
                    {
                        response.append(output);
                    }
                    br.close();
                    return response.toString();
                }
            }
            catch(Exception e)
            {
                // The exception is kept rather than rethrown, so onPostExecute can route it to
                // onFailure.
                mException = e;
            }

            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, so the callbacks can show toasts and dismiss
         * the dialog.
         */
        @Override
        protected void onPostExecute(String string)
        {
            if(null != mCallBack)
            {
                // Success needs both no exception and status 200; a 200 whose body read failed
                // still goes to onFailure.
                if ((null == mException) && (m_responseCode == 200))
                {
                    mCallBack.onSuccess(string);
                }
                else
                {
                    // Passes the exception, which may be null, and the status code, which may be
                    // null if none was read.
                    mCallBack.onFailure(mException, m_responseCode);
                }
            }
        }
    }

    /**
     * Callback contract between HttpGetAsyncTask and its caller: getActivity supplies the activity
     * for UI work, and exactly one of onSuccess or onFailure is called per completed task.
     */
    interface OnEventListener<T>
    {
        /**
         * Lets an asynchronous callback reach an activity that the caller captured earlier,
         * instead of the fragment's current one.
         */
        Activity getActivity();
        void onSuccess(T result);
        /**
         * e is null when the failure is only a non-200 status; responseCode is null when no status
         * was read.
         */
        void onFailure(Exception e, Integer responseCode);
    }

}
