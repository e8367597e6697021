/*
 * Static helpers for an Android app. They parse and format dates and elapsed times, format money
 * amounts, filter text input, check numeric strings and IPv4 addresses, and set view visibility,
 * colors and list dividers. dateLong parses "yyyy-MM-dd" text into epoch milliseconds, and the
 * string version of formatDate builds on it. tiempoDesdeQueEntro takes a timestamp packed as
 * digits, turns it and the current time into seconds with fechaASegundos, and renders the gap with
 * segundosA1seg1min1h. The other methods stand alone and keep no state between calls.
 */
package com.quadera.popappcuisine;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TallyMethods {



    public static int cant = 0;


    public static long dateLong(String str_date){
        // The formatter uses the default time zone, so the result is local midnight of that day.
        // Parsing is lenient by default, so an out-of-range month or day rolls into the next one
        // instead of failing.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long result = 0;
        try {
            result = formatter.parse(str_date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatDate(String dateStr){
        long dateLng = dateLong(dateStr);
        // 0 is dateLong's failure value, so text that does not parse is handed back unchanged.
        // Parsed yyyy-MM-dd text comes out as dd/MM/yyyy.
        if(dateLng == 0){
            return dateStr;
        }else{
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date resultdate = new Date(dateLng);

            return sdf.format(resultdate);
        }
    }


    // Converts a yyyyMMddHHmmssSSS number in the default time zone to seconds since the epoch
    public static long fechaASegundos(long dateWithSegundos) {
        long result = 0;
        // Dividing by 1000 drops the SSS milliseconds; each later %100 and /100 step peels off one
        // two-digit field from the right. For a time part of 123045678: 45 seconds, then 30
        // minutes (1800), then 12 hours (43200), giving 45045 before the date is added.
        long dateWithoutSegundos = dateWithSegundos / 1000;
        result += dateWithoutSegundos % 100;
        dateWithoutSegundos = dateWithoutSegundos / 100;
        long minutos = dateWithoutSegundos % 100;
        result += 60 * minutos;
        dateWithoutSegundos = dateWithoutSegundos / 100;
        long horas = dateWithoutSegundos % 100;
        result += 3600 * horas;
        dateWithoutSegundos = dateWithoutSegundos / 100;

        long dias = dateWithoutSegundos % 100;

        dateWithoutSegundos = dateWithoutSegundos / 100;
        long meses = dateWithoutSegundos % 100;

        dateWithoutSegundos = dateWithoutSegundos / 100;
        long anios = dateWithoutSegundos;
        // The date adds the seconds from the epoch to that day's midnight, with real month lengths.
        result += new GregorianCalendar((int) anios, (int) meses - 1, (int) dias).getTimeInMillis() / 1000;


        return result;
    }

    /**
     * Builds the text from the right and adds an hours field only when needed. 45 gives "00:45",
     * 125 gives "02:05", and 3725 gives "01:02:05". Hours above 99 print all their digits.
     */
    public static String segundosAHHmmss(long totalSeg) {
        String stringFinal = "";

        if(totalSeg >= 60 ){
            long  seg = totalSeg % 60;
            String stringSeg = seg > 9 ? ":"+seg : ":0"+seg;
            totalSeg = totalSeg / 60;

            if(totalSeg >= 60){
                long min = totalSeg % 60;
                String stringMin = min > 9 ? ":" +min + stringSeg : ":0" + min + stringSeg;
                totalSeg = totalSeg / 60;
                stringFinal = totalSeg > 9 ? totalSeg + stringMin : 0 + "" + totalSeg + stringMin;
            }else{
                stringFinal = totalSeg > 9 ? totalSeg + stringSeg : 0 + "" + totalSeg + stringSeg;
            }
        }else{
            stringFinal = totalSeg > 9 ? "00:" + totalSeg : "00:0" + totalSeg;
        }
        return stringFinal;
    }

    /**
     * Leftover seconds are dropped once the total reaches a minute, and minutes are truncated. 45
     * gives "45 seg", 125 gives "2 min", and 3725 gives "1 h 2 m".
     */
    public static String segundosA1seg1min1h(long totalSeg) {
        String stringFinal = "";

        if(totalSeg >= 60 ){
            totalSeg = totalSeg / 60;

            if(totalSeg >= 60){
                long min = totalSeg % 60;
                String stringMin = min +" m";
                totalSeg = totalSeg / 60;
                stringFinal = totalSeg +" h "+ stringMin;
            }else{
                stringFinal = totalSeg  + " min";
            }
        }else{
            stringFinal = totalSeg  + " seg";
        }
        return stringFinal;
    }



    public static String tiempoDesdeQueEntro(String timeEntrada){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // Now is rendered in the same digit layout so both sides go through the same conversion.
        // A non-numeric timeEntrada throws NumberFormatException.
        long dateNow = Long.parseLong(dateFormat.format(Calendar.getInstance().getTime()));
        long totalSegsEntrada = fechaASegundos(Long.parseLong(timeEntrada));
        long totalSegsNow = fechaASegundos(dateNow);
        // If timeEntrada is later than now, the difference is negative and falls into the seconds
        // branch.
        long diferenciaTiempo = totalSegsNow - totalSegsEntrada;
        return segundosA1seg1min1h(diferenciaTiempo);
    }


    /**
     * Maps the lowercase acute vowels to plain ones and then lowercases the whole string. Other
     * marked letters such as ñ or ü are left as they are.
     */
    public static String reemplazaacentos(String s){
        String b;
        b = s.replace('á','a');
        b = b.replace('é','e');
        b = b.replace('í','i');
        b = b.replace('ó','o');
        b = b.replace('ú','u');
        b = b.toLowerCase();

        return b;
    }

    public static void changeVisibilityView(View view,int visibility){
        // Skips setVisibility when the view is already in the requested state.
        if(view.getVisibility() != visibility){
            view.setVisibility(visibility);
        }
    }

    public static void decorateSeparator(RecyclerView recyclerView, int orientation, Activity activity){
        // A null RecyclerView is ignored. Each call adds one more decoration, so calling this
        // twice on the same list draws two dividers.
        if(recyclerView != null){
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, orientation);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
    }

    /**
     * Follows the InputFilter contract: returning null accepts the edit as typed, and returning ""
     * rejects all of the inserted text.
     */
    public static InputFilter filterLetra() {
        return (new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deletions arrive as an empty source and are let through unchanged.
                if (source.equals("")) {
                    return source;
                }
                String res = source.toString();
                for (int x = 0; x < res.length(); x++) {
                    // Letters and digits in any script pass, plus space, slash, comma and period.
                    // One other character anywhere in a paste rejects the whole paste.
                    if (!Character.isLetterOrDigit(res.charAt(x)) && !Character.toString(res.charAt(x)).equals(" ") && !Character.toString(res.charAt(x)).equals("/") && !Character.toString(res.charAt(x)).equals(",") && !Character.toString(res.charAt(x)).equals(".")) {
                        return "";
                    }
                }

                return null;
            }
        });
    }

    public static String centsToDecimalText(double cents){
        String result = "";
        // Zero gives an empty string, not "0". Otherwise the default locale sets separators, so
        // 123456 cents shows as 1,234.56 under a US locale.
        if(cents != 0 ){
            result = NumberFormat.getInstance().format( cents / 100);
        }

        return result ;
    }

    public static String pesosToDecimalText(Float pesos){
        return NumberFormat.getInstance().format( pesos );
    }
    public static String decimalText(float valor){
        // Whole values print with no decimals and others with two, e.g. 12.0 gives "12" and 12.5
        // gives "12.50". String.format uses the default locale, so the decimal mark can be a
        // comma.
        return valor % 1 == 0 ? String.format("%.0f", valor) : String.format("%.2f", valor) ;
    }

    public static String formatDate(int dayOfMonth,int monthOfYear,int year){
        SimpleDateFormat mSDF = new SimpleDateFormat("dd/MM/yyyy");
        // monthOfYear is zero-based, as Calendar expects, so 0 means January.
        Calendar mCal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        mSDF.setTimeZone(mCal.getTimeZone());

        return mSDF.format(mCal.getTime());
    }

    public static String formatDate(long datel,boolean convertToSpan){
        String dateTitle = null;
        // convertToSpan only chooses whether HH:mm follows the date. Both branches format in the
        // default time zone.
        if(convertToSpan){

            SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            dateTitle = s.format(datel);

        }else{
            SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
            dateTitle = s.format(datel);

        }
        return dateTitle;
    }

    public static String formatDate2(long datel,String format){
        String dateTitle = "";
        // A value of zero or less always gives "". Any format other than "H" is used as a
        // SimpleDateFormat pattern.
        if(datel > 0){
            if(format.equals("H")){
                String spliter = " ";
                // With "H", datel is read as an epoch instant in UTC. A month of "1" and a day of
                // "1" mean the value is under one day, so hours or minutes are shown instead.
                SimpleDateFormat s = new SimpleDateFormat("M");
                s.setTimeZone(TimeZone.getTimeZone("UTC"));
                String month = s.format(datel);
                if(month.equals("1")){
                    s.applyPattern("d");
                    String days = s.format(datel);
                    if(days.equals("1")) {
                        s.applyPattern("H");
                        String hours = s.format(datel);
                        // Hour 0 falls through to minutes and seconds are ignored, so anything
                        // under a minute reads "un instante". For example, 5,400,000 ms is hour 1
                        // of the first day and gives "1 hora".
                        if(hours.equals("0")) {
                            s.applyPattern("m");
                            String mins = s.format(datel);
                            if(mins.equals("0")){
                                dateTitle = "un instante";
                            }else{
                                spliter += mins.equals("1") ?  "minuto" :  "minutos";
                                dateTitle = mins + spliter;
                            }

                        }else{
                            spliter += hours.equals("1") ?  "hora" :  "horas";
                            dateTitle = hours + spliter;
                        }
                    }else{
                        // The day of the month starts at 1, so one day has gone by on the 2nd.
                        int dias = Integer.parseInt(days) - 1;
                        spliter += dias == 1 ? "día" : "días";
                        dateTitle = dias + spliter;
                    }
                }else{
                    // The month field also starts at 1, so a value of 40 days lands in the second
                    // month and gives "1 mes".
                    int meses = Integer.parseInt(month) - 1;
                    spliter += meses == 1 ? "mes" : "meses";
                    dateTitle = meses + spliter;
                }

            }else{
                SimpleDateFormat s = new SimpleDateFormat(format);
                dateTitle = s.format(datel);
            }
        }else{
            dateTitle = "";
        }
        return dateTitle;
    }

    public static String formatDate(long datel,String format){
        String dateTitle = "";
        if(datel > 0){
            if(format.equals("H")){
                // Unlike formatDate2, this uses plain integer division, so each unit is truncated.
                // 90,000,000 gives "1 día" and 7,200,000 gives "2 hs.".
                int ms = (int) (datel / ( 24 * 60 * 60 * 1000));
                if(ms > 0){
                    String spliter = " ";
                    if(ms == 1){
                        spliter += "día";
                        dateTitle = ms + spliter;
                    }else{
                        spliter += "días";
                        dateTitle = ms + spliter;
                    }
                }else{
                    ms = (int) (datel / ( 60 * 60 * 1000));
                    if(ms > 0){
                        dateTitle = ms +" "+"hs.";
                    }else{
                        ms = (int) (datel / ( 60 * 1000));
                        // The test is above 1, so anything under two minutes also reads "un
                        // instante".
                        if(ms > 1){
                            dateTitle = ms +" "+"minutos";
                        }else{
                            dateTitle = "un instante";
                        }


                    }
                }
            }else{
                SimpleDateFormat s = new SimpleDateFormat(format);
                dateTitle = s.format(datel);
            }
        }else{
            dateTitle = "";
        }
        return dateTitle;
    }


    public static void setBackgroundColor(View view,int id,Activity activity){
        // Activity.getColor exists from API 23 (M). Older devices fall back to Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setBackgroundColor(activity.getColor(id));
        }else{
            view.setBackgroundColor(activity.getResources().getColor(id));
        }

    }
    public static void setTextColor(AppCompatTextView view, int id, Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setTextColor(activity.getColor(id));
        }else{
            view.setTextColor(activity.getResources().getColor(id));
        }

    }

    /**
     * Character.isDigit also accepts non-ASCII digits. Signs and decimal points fail, so "-1" and
     * "1.5" give false, as do null and empty strings. Length is not checked against any numeric
     * range.
     */
    public static boolean isNumeric(String str){
        if(str != null && str.length() > 0){
            for (int i = 0; i < str.length(); i++){
                if (!Character.isDigit(str.charAt(i))){
                    return false;
                }
            }
            return true;

        }
        return false;
    }




    public static boolean esUnaIpValida(String ip) {
        Pattern pattern;
        Matcher matcher;
        // Each octet alternative covers 0 to 255 with no leading zeros, so "01" or "256" in any
        // position fails. The pattern is compiled again on every call.
        final String IPADDRESS_PATTERN =
                "^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}"
                        + "([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$";
        pattern = Pattern.compile(IPADDRESS_PATTERN);
        matcher = pattern.matcher(ip);
        return matcher.matches();
    }


    /**
     * Same pattern that dateLong parses with.
     */
    final public static String DATE_FORMAT_NOW = "yyyy-MM-dd";
}
