/*
 * Books meals for one of the children listed in the fragment arguments, either by a date picked on
 * a calendar or by a typed number, and posts the booking to one of two REST endpoints.
 * onCreateView wires the widgets: a meal type must be checked before a booking mode can be chosen,
 * the mode decides whether the amount field or the date field is shown, and a non-empty field
 * enables the confirm button. Confirm opens a yes/no dialog whose yes button calls
 * uploadBookingRequestByDate or uploadBookingRequestByMealsNumber. Listeners write the chosen
 * child, meal type, number and date into fields, and each request's getBody reads them when Volley
 * sends it. A successful reply swaps in HomeFragment, and onDestroyView cancels any request still
 * pending.
 */
package com.mobile.astrotel.telemoney.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.mobile.astrotel.telemoney.R;
import com.mobile.astrotel.telemoney.activity.MainActivity;
import com.mobile.astrotel.telemoney.utils.AppController;
import com.mobile.astrotel.telemoney.utils.CustomRequest;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class MultipleBookingFragment extends Fragment {

    private Spinner spChild;
    private RadioGroup radioGroupBooking;
    private RadioButton radioBttnDate;
    private RadioButton radioBttnMeals;
    private RadioGroup radioGroupMealType;
    private RadioButton rBNormalMeal;
    private RadioButton rBAlternativeMeal;
    private Button bttnConfirm;
    private EditText etAmount;
    private EditText etDate;
    private MaterialCalendarView mCalendarView;
    private long[] mealTypeIDs;
    private String[] childrenNames;
    private String[] bookingTypeNames;
    /**
     * Date in the yyyyMMdd form sent to the server; it stays null until a day is picked on the
     * calendar.
     */
    private String selectedDate;
    /**
     * Id of the checked booking-mode radio button, or 0 before one is checked, in which case the
     * confirm listener matches neither branch and does nothing.
     */
    private int selectRadioBttnID;
    private long[] childrenID;
    private ProgressDialog pDialog;

    private static final String urlPostDate = "https://admin.school-portal.example/School/rest/pastiService/acquistaPastiPerData";
    private static final String urlPostMealsNumb = "https://admin.school-portal.example/School/rest/pastiService/acquistaPastoMultipli";
    /**
     * These four are static, so their values are shared by every instance of the fragment and
     * outlive it; onCreateView resets only selectedChildID.
     */
    private static long selectedMealTypeID;
    private static long selectedChildID;
    private static long mealsNumber;
    private static long selectedBookingType;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }
    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
    {
        super.onCreateView( inflater , container , savedInstanceState );

        // Progress dialog
        pDialog = new ProgressDialog( this.getActivity() );
        pDialog.setMessage( getResources().getString( R.string.pDialog_loading ) );
        // Not cancelable, so the user cannot dismiss it while a booking request is in flight; only
        // hidepDialog closes it.
        pDialog.setCancelable( false );

        // Setup view
        View v = inflater.inflate( R.layout.fragment_multiple_booking , container , false );
        spChild = ( Spinner ) v.findViewById( R.id.mbf_sp_child );
        radioGroupBooking = ( RadioGroup ) v.findViewById( R.id.mbf_radio_group_booking );
        radioBttnDate = ( RadioButton ) v.findViewById( R.id.mbf_radio_bttn_date );
        radioBttnMeals = ( RadioButton ) v.findViewById( R.id.mbf_radio_bttn_meals );
        radioGroupMealType = ( RadioGroup ) v.findViewById( R.id.mbf_radio_group_meal_type );
        rBNormalMeal = ( RadioButton ) v.findViewById( R.id.mbf_radio_bttn_normal_meal );
        rBAlternativeMeal = ( RadioButton ) v.findViewById( R.id.mbf_radio_bttn_alergic_meal );
        etAmount = ( EditText ) v.findViewById( R.id.mbf_et_amount );
        etDate = ( EditText ) v.findViewById( R.id.mbf_et_date );
        mCalendarView = ( MaterialCalendarView ) v.findViewById( R.id.calendarView );
        bttnConfirm = ( Button ) v.findViewById( R.id.mbf_bttn_booking );

        // Setup focus listener for the keyboard
        View.OnFocusChangeListener ofcListener = new MyFocusChangeListener();
        etDate.setOnFocusChangeListener( ofcListener );
        etAmount.setOnFocusChangeListener( ofcListener );
        // Initial Setup
        mCalendarView.setVisibility( View.GONE );
        // The host must put "childrenActive" plus one "childID"+index and "childName"+index entry
        // per child into the arguments; with a count of 0 the spinner is empty and no child is
        // ever selected.
        int childrenActive = getArguments().getInt( "childrenActive" );
        childrenID = new long[childrenActive];
        childrenNames = new String[childrenActive];
        mealTypeIDs = new long[childrenActive];
        Log.d( "count", ""+ childrenActive );
        for (int j = 0; j < childrenActive; j++){
            childrenID[j] = getArguments().getLong( "childID" + j );
            childrenNames[j] = getArguments().getString( "childName" + j );
            mealTypeIDs[j] = getArguments().getLong( "mealTypeID" );
            Log.d("MulBookFRAG NOMI", ""+ childrenNames[j] );
        }
        // Both booking modes stay disabled until the meal-type listener below enables them, so a
        // mode cannot be picked before selectedMealTypeID has been written.
        radioBttnDate.setEnabled( false );
        radioBttnMeals.setEnabled( false );
        radioGroupMealType.setOnCheckedChangeListener(   // Listener che salva il mealTypeID
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged( RadioGroup group , int checkedId )
                    {
                        if ( checkedId == R.id.mbf_radio_bttn_normal_meal ) {       // Menu Normale (mealTypeID = 0)
                            radioBttnDate.setEnabled( true );
                            radioBttnMeals.setEnabled( true );
                            selectedMealTypeID = 0;
                        } else if ( checkedId == R.id.mbf_radio_bttn_alergic_meal ) {   // Menu Alternativo (mealTypeID = 1)
                            radioBttnDate.setEnabled( true );
                            radioBttnMeals.setEnabled( true );
                            selectedMealTypeID = 1;
                        }
                    }
                }
        );
        // Each tap toggles the calendar and calls initializeCalendar, which sets its minimum and
        // selected date back to today and registers its date listener again.
        etDate.setOnClickListener(        // Listener per et date e visibilita' calendarview
                new View.OnClickListener( )
                {
                    @Override
                    public void onClick( View v )
                    {
                        if ( mCalendarView.getVisibility() == View.VISIBLE ) {          // Se e' gia visibile:
                            mCalendarView.setVisibility( View.GONE );
                        } else {                                                       // Altrimenti lo rendo visibile
                            mCalendarView.setVisibility( View.VISIBLE );
                        }
                        initializeCalendar();
                    }
                }
        );
        // The confirm button follows whichever field changed last: empty text disables it, any
        // text enables it.
        etDate.addTextChangedListener( new TextWatcher() {
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                if ( etDate.getText().toString().matches(""))
                    bttnConfirm.setEnabled( false );
                else
                    bttnConfirm.setEnabled( true );
            }
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
            public void afterTextChanged( Editable s ) {}
        });
        etAmount.addTextChangedListener( new TextWatcher() {
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                if ( etAmount.getText().toString().matches("") )
                    bttnConfirm.setEnabled( false );
                else
                    bttnConfirm.setEnabled( true );
            }
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
            public void afterTextChanged( Editable s ) {}
        });
        // Switching mode empties the field about to be shown; that change fires its TextWatcher,
        // which disables confirm until the user types or picks again.
        radioGroupBooking.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged( RadioGroup group , int checkedId )
                    {
                        selectRadioBttnID = checkedId;
                        // The selectedChildID >= 0 check keeps both fields hidden until the
                        // spinner has reported a child.
                        if ( selectRadioBttnID == R.id.mbf_radio_bttn_meals && selectedChildID >= 0 ) {
                            etDate.setVisibility( View.GONE );
                            etAmount.setText("");
                            etAmount.setVisibility( View.VISIBLE );
                        } else if ( selectRadioBttnID == R.id.mbf_radio_bttn_date && selectedChildID >= 0 ) {
                            etAmount.setVisibility( View.GONE );
                            etDate.setText("");
                            etDate.setVisibility( View.VISIBLE );
                        }
                    }
                }
        );
        // Set to -1 before the adapter is attached, so a value left in the static field by an
        // earlier instance never counts as a selection.
        selectedChildID = -1;
        ArrayAdapter<String> childAdapter = new ArrayAdapter<>(
                getActivity().getBaseContext() ,
                R.layout.support_simple_spinner_dropdown_item ,       // view item for spinner
                childrenNames );                                     //  child's name array from fragment arguments
        spChild.setAdapter( childAdapter );
        // The spinner reports its first item once it is laid out, so with at least one child
        // selectedChildID becomes childrenID[0] without a tap. The branches repeat the mode check
        // so the fields appear even if the mode was picked before this listener first ran.
        spChild.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected( AdapterView< ? > parent , View view , int position , long id )
                    {
                        selectedChildID = childrenID[position];
                        if ( selectRadioBttnID == R.id.mbf_radio_bttn_meals && selectedChildID >= 0 ) {
                            etDate.setVisibility( View.GONE );
                            etAmount.setVisibility( View.VISIBLE );
                        } else if ( selectRadioBttnID == R.id.mbf_radio_bttn_date && selectedChildID >= 0 ) {
                            etAmount.setVisibility( View.GONE );
                            etDate.setVisibility( View.VISIBLE );
                        }
                    }
                    @Override
                    public void onNothingSelected( AdapterView< ? > parent )
                    {
                    }
                }
        );
        bttnConfirm.setOnClickListener(         // Listener click bottone conferma
                new View.OnClickListener() {
                    @Override
                    public void onClick( View v )
                    {
                        // Nothing is sent from here; each branch only opens a confirmation dialog,
                        // and the upload starts from the dialog's yes button.
                        if ( selectRadioBttnID == R.id.mbf_radio_bttn_meals ) {
                            Log.d( "NUMERO PASTI", etAmount.getText().toString() );
                            // parseInt throws NumberFormatException on text that is not an int.
                            // An empty field is kept out by the disabled button, and one too long
                            // for an int by the field's 9 digits at most.
                            mealsNumber = Integer.parseInt( etAmount.getText().toString() );
                            AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
                            // The string resource must hold a format specifier that accepts a
                            // long, such as %d, for mealsNumber.
                            String alertMessage = String.format(
                                    getResources().getString( R.string.mbf_alert_number_booking_text ) ,
                                    mealsNumber
                            );
                            builder.setTitle( R.string.mbf_alert_booking_title )
                                    .setMessage( alertMessage )
                                    .setCancelable( false )
                                    .setPositiveButton(
                                            R.string.alrt_diag_bttn_yes ,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick( DialogInterface dialog , int which )
                                                {
                                                    uploadBookingRequestByMealsNumber();
                                                }
                                            }
                                    )
                                    .setNegativeButton(
                                            "NO" ,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick( DialogInterface dialog , int which )
                                                {
                                                    dialog.cancel();
                                                }
                                            }
                                    );
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else if ( selectRadioBttnID == R.id.mbf_radio_bttn_date ) {
                            // In date mode the dialog shows the dd/MM/yyyy text of the field,
                            // while the request sends selectedDate in yyyyMMdd form.
                            AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
                            String alertMessage = String.format(
                                    getResources().getString( R.string.mbf_alert_date_booking_text ) ,
                                    etDate.getText().toString()
                            );
                            builder.setTitle( R.string.mbf_alert_booking_title )
                                    .setMessage( alertMessage )
                                    .setCancelable( false )
                                    .setPositiveButton(
                                            R.string.alrt_diag_bttn_yes ,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick( DialogInterface dialog , int which )
                                                {
                                                    // getBody reads the fields again when the request is
                                                    // sent, so these arguments are echoed but not what
                                                    // the body is built from.
                                                    uploadBookingRequestByDate( selectedChildID , selectedMealTypeID , selectedDate );
                                                }
                                            }
                                    )
                                    .setNegativeButton(
                                            "NO" ,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick( DialogInterface dialog , int which )
                                                {
                                                    dialog.cancel();
                                                }
                                            }
                                    );
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
        );
        return v;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        // Casts the host to MainActivity, so this fragment throws ClassCastException if it is
        // attached to any other activity.
        super.onActivityCreated( savedInstanceState );
        ( ( MainActivity ) getActivity() ).setCustomBarTitle( getString( R.string.title_fragment_multiple_booking ) );
        ( ( MainActivity ) getActivity() ).setCustomBarIcon( R.drawable.ic_mul_book );
    }

    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The view's dialog and the booking's pending reply go with it
        hidepDialog();
        // The fragment is the tag that addToRequestQueue receives in both upload methods, so this
        // call drops a booking whose reply would otherwise arrive after the view, and possibly the
        // activity, is gone.
        AppController.getInstance().cancelPendingRequests( this );
    }

    /**
     * Sets the calendar up for picking the date field's value: the week starts on Monday and no
     * day before today can be chosen.
     */
    public void initializeCalendar()
    {
        mCalendarView.setBackgroundColor( getResources().getColor( R.color.home_frame ) );
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            mCalendarView.setElevation( 20F );
        mCalendarView.state().edit().setFirstDayOfWeek( Calendar.MONDAY ).commit();
        mCalendarView.setDateTextAppearance( Typeface.BOLD );
        mCalendarView.setWeekDayTextAppearance( Typeface.BOLD );
        Date minDate = new Date( System.currentTimeMillis() );
        mCalendarView.state().edit().setMinimumDate( minDate ).commit();
        // Today is preselected, but etDate and selectedDate change only when the listener below
        // fires, so the user must still tap a day.
        mCalendarView.setSelectedDate ( minDate);
        mCalendarView.setOnDateChangedListener(
                new OnDateSelectedListener()
                {
                    @Override
                    public void onDateSelected( MaterialCalendarView widget , CalendarDay date , boolean selected )
                    {
                        // Both formats read the same instant: dd/MM/yyyy for the visible field and
                        // yyyyMMdd for the request body.
                        SimpleDateFormat formatEt = new SimpleDateFormat( "dd/MM/yyyy" );
                        SimpleDateFormat formatJson = new SimpleDateFormat( "yyyyMMdd" );
                        Calendar calendar = Calendar.getInstance();
                        // Calendar.set keeps the current time of day, which the two day-level
                        // formats ignore; the month passes unchanged, so it relies on CalendarDay
                        // using the same zero-based months as Calendar.
                        calendar.set( date.getYear() , date.getMonth() , date.getDay() );
                        long selectedDateInMillis = calendar.getTimeInMillis();
                        String etDateFormatted = formatEt.format( selectedDateInMillis );
                        // Setting the text fires the etDate TextWatcher, which enables the confirm
                        // button.
                        etDate.setText( etDateFormatted );
                        selectedDate = formatJson.format( selectedDateInMillis );
                        Log.d( "DATA PRENOTAZIONE" ,  selectedDate);
                        // Chiudo il calendario
                        mCalendarView.setVisibility( View.GONE );
                    }
                }
        );
    }

    /**
     * Posts a booking for the picked date and, on success, shows the server's reply and returns to
     * home.
     */
    public void uploadBookingRequestByDate( long childID, long mealTypeID, String endDate )    // pasto normale 0 alternativo 1
    {
        // The dialog is shown before the request is built; each path out, success, error or an
        // exception while building, hides it again.
        showpDialog();
        Log.d( "_URL", urlPostDate );
        try {
            JSONObject obj = new JSONObject();
            // The empty JSONObject goes to CustomRequest's constructor, but the bytes sent come
            // from the getBody override below.
            CustomRequest bookingReq = new CustomRequest(
                    null ,
                    Request.Method.POST ,      // POST request
                    urlPostDate ,
                    obj ,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse( String response ) {
                            Log.d( "RespDATEbooking", "Response cc" + response );  // Log entry
                            // Avviso l'utente con un toast che l'operazione e' andata a buon fine
                            Toast.makeText( getActivity().getBaseContext(), response.toString(), Toast.LENGTH_SHORT ).show();
                            refreshHomeFragment();
                            hidepDialog();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse( VolleyError error ) {
                            Log.d( "ErrorDATEBooking", error.toString());     // Log error
                            Toast.makeText( getActivity().getBaseContext(), error.toString(), Toast.LENGTH_SHORT ).show();
                            hidepDialog();
                        }
                    }
            ) {
                @Override
                public byte[] getBody()         // construct url post Form
                {
                    // Form-encoded body built by concatenation without URL-encoding; the values
                    // are numbers or digit-only dates, so no characters need escaping. An unpicked
                    // date would be sent as the text null.
                    String body = "figlioId="+ selectedChildID +"&tipoPastoId="+ selectedMealTypeID +"&strDataFine="+ selectedDate;
                    Log.d("MultBookingFrag", "Aggiunto body:" + body);
                    // getBytes uses the platform's default charset, which is fine here because the
                    // body holds only ASCII.
                    return body.getBytes();
                }
            };
            // Passing the fragment as tag links this request to the cancelPendingRequests call in
            // onDestroyView.
            AppController.getInstance().addToRequestQueue( bookingReq, this );      // Add the request
            int socketTimeout = 60000;                                          // 60 seconds
            // Timeout is 60000 ms with zero retries, so a slow or failed POST is never resent and
            // cannot book twice; the policy is set just after queueing, before the request is
            // dispatched.
            RetryPolicy policy = new DefaultRetryPolicy( socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT );
            bookingReq.setRetryPolicy( policy );
        } catch ( Exception e ) {
            e.printStackTrace();
            hidepDialog();
        }
    }

    /**
     * Same flow as uploadBookingRequestByDate but against the other URL and with the number of
     * meals instead of a date.
     */
    public void uploadBookingRequestByMealsNumber()
    {
        showpDialog();
        Log.d( "_URL", urlPostMealsNumb );
        try {
            JSONObject obj = new JSONObject();
            CustomRequest bookingReq = new CustomRequest(
                    null ,
                    Request.Method.POST ,               // POST request
                    urlPostMealsNumb ,
                    obj ,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse( String response ) {
                            Log.d( "RespNUMBERmeals", "Response cc" + response );    // Log response
                            Toast.makeText( getActivity().getBaseContext(), response.toString(), Toast.LENGTH_SHORT ).show();
                            refreshHomeFragment();
                            hidepDialog();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse( VolleyError error ) {
                            Log.d( "ErrorNUMBERmeals", error.toString() );     // Log error
                            Toast.makeText( getActivity().getBaseContext(), error.toString(), Toast.LENGTH_SHORT ).show();
                            hidepDialog();
                        }
                    }
            ) {
                @Override
                public byte[] getBody()         // construct url post Form
                {
                    // mealsNumber was parsed by the confirm listener before the dialog opened, so
                    // the body carries the count the user agreed to.
                    String body = "figlioId="+ selectedChildID +"&tipoPastoId="+ selectedMealTypeID +"&numeroGiorni="+ mealsNumber;
                    Log.d( "MulBookNumb", "Aggiunto body: "+ body );
                    return body.getBytes();
                }
            };
            AppController.getInstance().addToRequestQueue( bookingReq, this ); // Add the request to the queue
            int socketTimeout = 60000;                                  // 60 seconds
            RetryPolicy policy = new DefaultRetryPolicy( socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT );
            bookingReq.setRetryPolicy( policy );
        } catch ( Exception e ) {
            e.printStackTrace();
            hidepDialog();
        }
    }

    /**
     * Replaces whatever is in fragment_container with a new HomeFragment and records its class
     * name as the tag MainActivity tracks. Adding it to the back stack means Back returns to this
     * booking screen.
     */
    private void refreshHomeFragment()
    {
        // Vado alla home
        FragmentManager fM = getActivity().getSupportFragmentManager();
        FragmentTransaction fT = fM.beginTransaction();
        MainActivity.setTagFrag(HomeFragment.class.getName());
        HomeFragment fragmentHome = new HomeFragment();
        fT.replace(R.id.fragment_container, fragmentHome, HomeFragment.class.getName());
        fT.addToBackStack(null);
        fT.commit();
    }

    /**
     * Hides the soft keyboard when the amount or date field loses focus.
     */
    private class MyFocusChangeListener implements View.OnFocusChangeListener
    {
        @Override
        public void onFocusChange( View v , boolean hasFocus )
        {
            if ( v.getId() == R.id.mbf_et_amount || v.getId() == R.id.mbf_et_date ) {
                if ( !hasFocus ) {
                    InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
                    imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
                }
            }
        }
    }
    /**
     * The isShowing checks let show and hide be called more than once, as the upload and destroy
     * paths do, without error.
     */
    private void showpDialog() {
        if ( !pDialog.isShowing() )
            pDialog.show();
    }

    private void hidepDialog() {
        if ( pDialog.isShowing() )
            pDialog.dismiss();
    }
    /**
     * Tells callers whether the calendar is currently shown, as opposed to GONE or INVISIBLE.
     */
    public boolean mCalendarIsVisible()
    {
        if ( mCalendarView.getVisibility() == View.VISIBLE )
            return true;
        else
            return false;
    }
    /**
     * Hiding here uses INVISIBLE, which keeps the calendar's layout space, unlike the GONE used by
     * the date field's click listener and by date selection.
     */
    public void setMCalendarVisibility( boolean visibility )
    {
        if ( visibility )
            mCalendarView.setVisibility( View.VISIBLE );
        else
            mCalendarView.setVisibility( View.INVISIBLE );
    }

}
