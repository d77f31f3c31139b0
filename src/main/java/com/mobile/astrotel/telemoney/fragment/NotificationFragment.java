/*
 * Shows the notifications for one registry ID and reports a count to the host activity.
 * onCreateView resets the shared lists and starts requestJSONNotificationsUnread. Only when that
 * request succeeds does requestJSONNotificationsRead run; it appends the second batch, sorts
 * everything newest first and binds it through setupNotificationsList and setupRecyclerView. Both
 * list responses arrive as a JSON object whose byteData field holds a Base64-encoded JSON array.
 * Tapping a row queues setNotificationReadRequest and passes the item to the activity; when that
 * post succeeds, notificationsCountRequest pushes a fresh count.
 */
package com.mobile.astrotel.telemoney.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mobile.astrotel.telemoney.R;
import com.mobile.astrotel.telemoney.activity.MainActivity;
import com.mobile.astrotel.telemoney.adapter.NotificationListAdapter;
import com.mobile.astrotel.telemoney.listener.RecyclerTouchListener;
import com.mobile.astrotel.telemoney.model.NotificationItem;
import com.mobile.astrotel.telemoney.model.NotificationListItem;
import com.mobile.astrotel.telemoney.utils.AppController;
import com.mobile.astrotel.telemoney.utils.DateConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {
    private RecyclerView recyclerView;
    private NotificationListAdapter adapter;
    private ProgressDialog pDialog;
    /**
     * Appended to every list and count URL. Stays 0 on a new instance when no arguments are
     * supplied.
     */
    private long registryID;
    /**
     * These lists are static, so all instances share them. onCreateView replaces all three with
     * empty lists, and each list response replaces its own list before appending it to
     * notifications.
     */
    private static List<NotificationItem> notificationsUnread;
    private static List<NotificationItem> notificationsRead;
    /**
     * Merged and sorted list. Row positions in the RecyclerView index into it, so it must keep the
     * order that was passed to setupNotificationsList.
     */
    private static List<NotificationItem> notifications;

    /**
     * Endpoint that receives the POST built in setNotificationReadRequest.
     */
    private final static String urlStatus = "https://admin.portal.example/MAT/rest/notifiche/modifica";
    /**
     * registryID is appended here, followed by urlTrue or urlFalse; for example, ID 42 gives
     * ...idAnagrafica=42&stato=true.
     */
    private final static String url = "https://admin.portal.example/MAT/rest/notifiche/findByStato?idAnagrafica=";
    private final static String urlTrue = "&stato=true";
    private final static String urlFalse = "&stato=false";


    // Container Activity must implement this interface
    public interface OnNotificationItemSelectedListener {
        /**
         * Receives the length of the array returned by the stato=true query, both on the first
         * load and after each successful read-mark post.
         */
        public void notifCount(int num);
        public void onNotificationItemSelected(NotificationItem notificationItem);
    }

    // Use this instance of the interface to deliver action events
    OnNotificationItemSelectedListener mCallback;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.pDialog_loading));
        pDialog.setCancelable(false);

        // Fetch the registry ID from the arguments
        // Value in different bundle slots, depending on who sent it
        Bundle bundle = getArguments();

        // Bundle.getLong returns 0 for an absent key, so a bundle with neither key yields ID 0.
        if( bundle != null ) {
            if (bundle.containsKey("registryID")) {
                registryID = bundle.getLong("registryID");
            }
            else {
                registryID = bundle.getLong("ABregistryID");
            }
        }

        Log.d("Notification FamID", "" + registryID);

        // The lists are reset before the first request so that a re-created view does not append
        // onto earlier results.
        notificationsRead = new ArrayList<>();
        notificationsUnread = new ArrayList<>();
        notifications = new ArrayList<>();

        // The list is bound only later, in the read response, after recyclerView has been assigned
        // below.
        requestJSONNotificationsUnread();

        View fv = inflater.inflate(R.layout.fragment_notifications, container, false);

        recyclerView = (RecyclerView) fv.findViewById(R.id.nf_rv_notification_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes notifications directly, which holds because the adapter was
                // built from that list in the same order.
                NotificationItem notificationItem = notifications.get(position);
                // The read-mark post is queued and the activity is notified at once, without
                // waiting for the post to complete.
                setNotificationReadRequest(notificationItem);

                // Let the activity handle the selected notification
                mCallback.onNotificationItemSelected(notificationItem);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        return fv;
    }

    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup custom action bar icon and title
        ((MainActivity)getActivity()).setCustomBarTitle(getString(R.string.title_fragment_notifications));
        ((MainActivity)getActivity()).setCustomBarIcon(R.drawable.ic_notification);
    }

    public void onAttach (Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the host does not implement the listener, rethrowing with a
            // message that names the activity.
            mCallback = (OnNotificationItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnNotificationItemSelectedListener interface");
        }
    }

    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's dialog and its pending replies go with it; a new view asks again.
        hidepDialog();
        // Requests queued with this fragment as tag are cancelled. notificationsCountRequest and
        // setNotificationReadRequest queue theirs without that tag.
        AppController.getInstance().cancelPendingRequests(this);
    }

    /**
     * First step of the load: shows the dialog, fetches the stato=true batch, reports its size,
     * and on success starts requestJSONNotificationsRead.
     */
    public void requestJSONNotificationsUnread() {
        showpDialog();

        final String urlJson = url + registryID + urlTrue;

        JsonObjectRequest jsonHeaderReq = new JsonObjectRequest(Request.Method.GET, urlJson,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("RESPONSE", response.toString());

                try {
                    Gson gson = new Gson();

                    // The payload is Base64 text in byteData, and decoding it as UTF-8 gives a
                    // JSON array string. A missing key, bad Base64 or bad JSON all land in the
                    // catch below.
                    byte[] base64bytes = Base64.decode(response.getString("byteData"), Base64.DEFAULT);
                    String jsonDecoded = new String(base64bytes, "UTF-8");

                    JSONArray jArray = new JSONArray(jsonDecoded);
                    int notifNumb = jArray.length();

                    // The count comes from the raw array length, taken before any item is parsed.
                    mCallback.notifCount(notifNumb);

                    Log.d("RESP DECOD NON LETTI", jsonDecoded);

                    notificationsUnread = new ArrayList<>();

                    for (int i = 0; i < jArray.length(); i++) {
                        NotificationItem item = gson.fromJson(jArray.getJSONObject(i).toString(), NotificationItem.class);
                        notificationsUnread.add(item);
                    }

                    // These are appended before the second request starts, so its results are
                    // merged onto them.
                    notifications.addAll(notificationsUnread);
                    requestJSONNotificationsRead();
                    // The dialog is dismissed once this batch is parsed. The second request is
                    // still in flight and shows no dialog of its own.
                    hidepDialog();

                } catch (Exception e) {
                    // Any failure stops the chain here: requestJSONNotificationsRead is not
                    // started and the list is not bound.
                    e.printStackTrace();
                    Log.d(null, "Error on request: " + e.getMessage());
                    hidepDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("onErrorResponse", "Error: " + error.getMessage());
                Log.d(null, "Error2: " + error.toString());
                hidepDialog();
            }
        });
        int socketTimeout = 60000;// 60 seconds
        // A 60 s socket timeout with 0 retries, so each request gets a single attempt.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonHeaderReq.setRetryPolicy(policy);
        // Tagged with this fragment so that onDestroyView can cancel it.
        AppController.getInstance().addToRequestQueue(jsonHeaderReq, this);
    }

    /**
     * Second step: fetches the stato=false batch, merges it into notifications, sorts, and binds
     * the list. It is called only from the unread response.
     */
    public void requestJSONNotificationsRead() {

        final String urlJson = url + registryID + urlFalse;

        JsonObjectRequest jsonHeaderReq = new JsonObjectRequest(Request.Method.GET, urlJson,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("RESPONSE", response.toString());

                try {
                    Gson gson = new Gson();

                    byte[] base64bytes = Base64.decode(response.getString("byteData"), Base64.DEFAULT);
                    String jsonDecoded = new String(base64bytes, "UTF-8");

                    JSONArray jArray = new JSONArray(jsonDecoded);

                    Log.d("RESPONSE DECOD LETTI", jsonDecoded);

                    notificationsRead = new ArrayList<>();

                    for (int i = 0; i < jArray.length(); i++) {
                        NotificationItem item = gson.fromJson(jArray.getJSONObject(i).toString(), NotificationItem.class);
                        notificationsRead.add(item);
                    }

                    notifications.addAll(notificationsRead);
                    // Sorts by creation date, descending. For dates 100 and 200, compare(100, 200)
                    // returns 1, so 200 sorts first and the newest item lands at position 0. Equal
                    // dates return 0 and keep their relative order, since Collections.sort is
                    // stable.
                    Collections.sort(notifications, new Comparator<NotificationItem>() {
                        @Override
                        public int compare(NotificationItem first, NotificationItem second) {
                            return first.getCreationDate() < second.getCreationDate()? 1:(first.getCreationDate() == second.getCreationDate()? 0:-1);
                        }
                    });

                    // Passes the static list itself; the parameter of setupNotificationsList
                    // shadows the field of the same name.
                    setupNotificationsList(notifications);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(null, "Error on request: " + e.getMessage());
                    hidepDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("onErrorResponse", "Error: " + error.getMessage());
                Log.d(null, "Error2: " + error.toString());
                hidepDialog();
            }
        });
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonHeaderReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsonHeaderReq, this);
    }

    /**
     * Posts the whole item back with a read timestamp. On success it calls
     * notificationsCountRequest so that the activity's count follows the change.
     */
    public void setNotificationReadRequest(final NotificationItem notificationItem) {
        Log.d("_URL" , urlStatus);

        try {

                Log.d("UpdateNotifStatus", "Aggiunto body");

                // The JSON body argument is null because getBody is overridden below to supply the
                // bytes.
                JsonObjectRequest readMarkReq = new JsonObjectRequest(Request.Method.POST, urlStatus, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("UpdateNotifStatus", "Response Post" + response);
                                notificationsCountRequest();
                            }

                        },

                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("NotificationFragment", "" + error.getStackTrace().toString());
                                Toast.makeText(AppController.getInstance(), "" + error.toString(), Toast.LENGTH_SHORT).show();


                            }

                        }

                ) {
                    @Override
                    public byte[] getBody() {
                        // dataLettura is the current time in milliseconds when the body is built,
                        // and daLeggere is fixed at 0. Numeric fields are concatenated without
                        // quotes.
                        Date date = new Date();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Text fields are quoted and escaped so they can't break the JSON body
                        final String requestBody = "{\"id\":" + notificationItem.getId() + "," +
                                "\"oggetto\":" + JSONObject.quote(String.valueOf(notificationItem.getObject())) + "," +
                                "\"descrizione\":" + JSONObject.quote(String.valueOf(notificationItem.getDescription())) + "," +
                                "\"tipo\":" + notificationItem.getType() + "," +
                                "\"idPratica\":" + notificationItem.getPracticeID() + "," +
                                "\"note\":" + JSONObject.quote(String.valueOf(notificationItem.getText())) + "," +
                                "\"dataCreazione\":" + notificationItem.getCreationDate() + "," +
                                "\"dataLettura\":" + calendar.getTimeInMillis() + "," +
                                "\"daLeggere\":0," +
                                "\"tipoComunicazione\":" + notificationItem.getMessageType() + "," +
                                "\"url\":" + JSONObject.quote(String.valueOf(notificationItem.getUrl())) + "," +
                                "\"ente\":" + notificationItem.getInstitutionID() + "," +
                                "\"anagrafica\":" + notificationItem.getRegistry() + "}";

                        Log.d("UpdateNotifStatus", "Aggiunto body " + notificationItem.isUnread());
                        Log.d("UpdateNotifStatus", requestBody);

                        return requestBody.getBytes();
                    }

                };
            // Queued without the fragment tag, so it is outside the cancel call in onDestroyView.
            AppController.getInstance().addToRequestQueue(readMarkReq);

        } catch (Exception e) {
            e.printStackTrace();
            hidepDialog();
        }
    }

    /**
     * Repeats the stato=true query only to report its array length; the list on screen is not
     * rebuilt.
     */
    public void notificationsCountRequest() {
        final String urlJson = url + registryID + urlTrue;
        Log.d("URL NOTIF", urlJson);

        JsonObjectRequest jsonHeaderReq = new JsonObjectRequest(Request.Method.GET, urlJson,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("RESPONSEMainActivNotif", response.toString());

                try {

                    byte[] base64bytes = Base64.decode(response.getString("byteData"), Base64.DEFAULT);
                    String jsonDecoded = new String(base64bytes, "UTF-8");

                    JSONArray jArray = new JSONArray(jsonDecoded);

                    Log.d("RESPONSE DECODIFICATA",jsonDecoded);
                    int notifNumb = jArray.length();

                    mCallback.notifCount(notifNumb);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(null, "Error on request: " + e.getMessage());
                    hidepDialog();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("onErrorResponse", "Error: " + error.getMessage());
                Log.d(null, "Error2: " + error.toString());
            }
        });

        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonHeaderReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsonHeaderReq);
    }



    /**
     * Maps each item to a row model. A creation date of 0 or a null object is shown as N.D., and
     * the unread flag is copied unchanged.
     */
    public void setupNotificationsList(List<NotificationItem> notifications) {
        List<NotificationListItem> notificationListItems = new ArrayList<>();

        for (int i = 0; i < notifications.size(); i++) {
            NotificationListItem item = new NotificationListItem();

            if(notifications.get(i).getCreationDate() == 0) {
                item.setNotificationDate("N.D.");
            }
            else {
                item.setNotificationDate(DateConverter.dateFromMillis(notifications.get(i).getCreationDate()));
            }

            if(notifications.get(i).getObject() == null) {
                item.setNotificationObject("N.D.");
            }
            else {
                item.setNotificationObject(notifications.get(i).getObject());
            }

            item.setIsUnread(notifications.get(i).isUnread());

            notificationListItems.add(item);
        }

        Log.d("*******************", "tutte: "+notifications.size()+" lette: "+notificationsRead.size()+" non lette:"+notificationsUnread.size());
        setupRecyclerView(notificationListItems);
    }

    /**
     * Creates a new adapter on each call instead of updating the old one. This happens once per
     * completed load.
     */
    public void setupRecyclerView(List<NotificationListItem> notifications) {
        adapter = new NotificationListAdapter(getActivity(), notifications);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Both dialog helpers check isShowing first, so repeated show or hide calls along the
     * different response paths have no extra effect.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
