/*
 * Shows a tutorial as a dialog of swipeable pages that advance on their own every 3 seconds. A
 * start button wiggles when the last page comes round, and a checkbox lets the user stop the
 * tutorial from showing again. Callers ask hayQMostrarDialog and then call showDialogTutorial,
 * which reuses one static instance and stores the images, descriptions and preference key in
 * static fields that onCreateView reads when building the pager. A Timer thread posts the advance
 * Runnable to a main-thread Handler, and the page listener keeps currentPage in step with manual
 * swipes.
 */
package com.quadera.popappcuisine.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.quadera.popappcuisine.R;
import com.quadera.popappcuisine.Statics;
import com.quadera.popappcuisine.clases.ClassFabric;
import com.tally.librerias.gam.sharedpreferencesgam.SharedPrefsGAM;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DialogFragmentTutorial extends DialogFragment{

    /**
     * This is the preference key. The button writes it and hayQMostrarDialog reads it.
     */
    private static String idDialog;
    /**
     * These two lists are replaced by showDialogTutorial before each show and are handed to the
     * pager adapter in init.
     */
    private static ArrayList<Integer> imagesArray = new ArrayList<Integer>();
    private static ArrayList<String> descripcionesArray = new ArrayList<>();
    /**
     * This single static instance is reused by every call to showDialogTutorial.
     */
    private static DialogFragmentTutorial dialogFragmentTutorial;
    Timer swipeTimer;
    Button buttonEmpezar;
    private static ViewPager mPager;
    /**
     * Holds the index of the next page to show. It is static and init does not reset it, so a
     * rebuilt dialog continues counting from where the last one stopped.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    Activity mainActivity;

    /**
     * Counts down the remaining wiggle steps, starting at 9.
     */
    private int vecesQseRepite;
    private Handler timerAnimacion;
    private Handler handler;
    private Runnable Update;

    public DialogFragmentTutorial() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tutorial, container, false);
        mainActivity = getActivity();

        //con esto se oscurece todo lo que esta atras del popup
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.drawable.screen_background_dark_transparent));

        init(view);

        return view;
    }

    /**
     * The style must be set in onCreate, before the dialog is created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Starts auto-swiping again when onPause has cancelled it.
     */
    public void onResume() {
        super.onResume();
        // Update is still null before init has run. Also, on the first resume the timer that init
        // created is still set, so this block only reschedules after onPause has cleared
        // swipeTimer.
        if(swipeTimer==null && Update!=null){
            swipeTimer = new Timer();
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on a background thread, so the page change is posted to the
                    // Handler, which was created on the main thread.
                    handler.post(Update);
                }
            }, 3000, 3000);
        }
    }

    /**
     * Cancelling and then nulling the timer is what lets onResume tell that it must schedule a new
     * one.
     */
    public void onPause(){
        if(swipeTimer!=null){
            swipeTimer.cancel();
            swipeTimer = null;
        }
        super.onPause();
    }

    /**
     * Each step runs 150 ms after the one before. The count goes 8,7,6,…,0, and its value mod 3
     * gives 2 (shrink and tilt one way), 1 (normal) and 0 (grow and tilt the other way), which
     * makes three full cycles. At 0 the count drops to -1, and -1 % 3 is -1 in Java, so that step
     * animates nothing. The next step sees -1, resets the view and stops, about 1.5 s after the
     * start.
     */
    private void timerAnimacionBotonEmpezar(final View view) {
        vecesQseRepite = 9;
        timerAnimacion  = new Handler();
            Runnable r=new Runnable() {
                public void run() {
                    if(vecesQseRepite==-1){
                        //se apaga la animacion y se ajustan los parametros para que quede perfecto

                        view.animate().setDuration(150).scaleX(1).scaleY(1).rotation(0);
                        // Not posting again is what ends the loop. This call also drops any other
                        // queued copy of this Runnable.
                        timerAnimacion.removeCallbacks(this);
                    }else{
                        vecesQseRepite--;
                        int puntoDondeVaciclo=vecesQseRepite%3;
                        if(puntoDondeVaciclo%3==0){
                            view.animate().setDuration(150).rotation(-1).scaleX(1.1f).scaleY(1.1f);
                        }else if(puntoDondeVaciclo == 1){
                            view.animate().setDuration(150).scaleX(1).scaleY(1).rotation(0);
                        }else if(puntoDondeVaciclo == 2){
                            view.animate().setDuration(150).scaleX(0.9f).scaleY(0.9f).rotation(1);
                        }
                        timerAnimacion.postDelayed(this, 150);
                    }
                }
            };
        // A delay of 0 runs the first step on the next turn of the main-thread queue.
        timerAnimacion.postDelayed(r, 0);
    }

    private void init(View view) {
        mPager = (ViewPager) view.findViewById(R.id.viewpagerTutorial);
        mPager.setAdapter(new CustomPagerAdapter(mainActivity, imagesArray, descripcionesArray));
        CirclePageIndicator indicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        // Converts 5 dp to pixels. For example, a density of 2 gives a 10 px radius.
        final float density = getResources().getDisplayMetrics().density;
        indicator.setRadius(5 * density);
        // Must equal the adapter's count, which is the same image list.
        NUM_PAGES =imagesArray.size();

        // Sets buttonEmpezar, which Update reads when the last page comes round.
        botonEmpezar(view);

        // Auto start of viewpager
        handler = new Handler();
        Update = new Runnable() {
            public void run() {
                // With 4 pages, when currentPage is 3 the button starts to wiggle as page 3 is
                // shown. The counter then becomes 4, and the next tick wraps it back to 0.
                if(currentPage==NUM_PAGES-1){
                    timerAnimacionBotonEmpezar(buttonEmpezar);
                }
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                // Shows the current index, then advances the counter. onPageSelected sets it to
                // the shown index on the way, so it is advanced after the call.
                mPager.setCurrentItem(currentPage, true);
                currentPage++;
            }
        };
        swipeTimer = new Timer();
        // The first swipe comes after 3 s, then one every 3 s until the timer is cancelled in
        // onPause (onResume schedules it again) or by the button.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 3000);

        // Pager listener over indicator
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        });
    }

    private void botonEmpezar(View view) {
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkboxNoMostrar);

        buttonEmpezar = (Button) view.findViewById(R.id.buttonEmpezar);
        buttonEmpezar.setTypeface(Statics.RobotoCondensedBold);
        buttonEmpezar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference stores whether to show the tutorial again, so a ticked box writes
                // false.
                boolean chekeado = checkBox.isChecked();
                // A failed write is only logged as an event, and the dialog is dismissed either
                // way.
                if(!SharedPrefsGAM.escribeSharedBool(idDialog, !chekeado)) ClassFabric.registraEventoConexion("ERROR SHAREDPREFS", "NO SE ESCRIBIO", "linea 199 idDialog, !chekeado");
                dismiss();
                // Stops any further auto-swipe ticks for this dialog.
                if(swipeTimer != null) swipeTimer.cancel();
            }
        });
    }

    /**
     * Defaults to true, so the tutorial shows when the key has never been written.
     */
    public static boolean hayQMostrarDialog(String idDialog){
        return SharedPrefsGAM.leeSharedBool(idDialog, true);
    }

    /**
     * The first call creates the instance and then calls itself once, taking the first branch.
     * While the dialog is visible, a call does nothing and its arguments are ignored.
     */
    public static void showDialogTutorial(String idDialog, android.support.v4.app.FragmentManager fragmentManager,
                                          ArrayList<Integer> images, ArrayList<String> descripciones){
        if(dialogFragmentTutorial!=null){
            if(!dialogFragmentTutorial.isVisible()){
                try{
                    // Any exception from dismissing, for example when the fragment was never
                    // added, is swallowed so that show still runs.
                    dialogFragmentTutorial.dismiss();
                }catch (Exception e){}

                // The static lists are set before show, because onCreateView reads them when the
                // dialog's view is built.
                imagesArray = images;
                descripcionesArray = descripciones;

                dialogFragmentTutorial.show(fragmentManager, "dialogFragmentTutorial");
                // This is set after show, which only commits a fragment transaction. The click
                // handler reads it only at click time.
                DialogFragmentTutorial.idDialog = idDialog;
            }
        }else{
            dialogFragmentTutorial = new DialogFragmentTutorial();
            // The recursion stops here because the instance is no longer null.
            showDialogTutorial(idDialog, fragmentManager, images, descripciones);
        }
    }

}
