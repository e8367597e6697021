/*
 * Shows a full-screen contact form and sends its contents as a mail request over HTTP. A tap on
 * the send button checks only the mail field. If that passes, an AsyncTask builds a JSON message
 * from all six fields in onPreExecute and posts it in the background to one URL. The result comes
 * back as a toast: a success message when the service returns a body, or an error toast when the
 * request fails or the status is not successful. A tap on the root view outside the inputs
 * dismisses the dialog.
 */
package com.quadera.popappcuisine;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class DialogFuncionamiento extends AppCompatDialogFragment implements View.OnClickListener{

    Button buttonEnviar;
    RelativeLayout relativeContactarse;
    /**
     * The six form inputs; all of them go into the message, but only editTextMail is checked
     * before sending.
     */
    EditText editTextNombre, editTextMail, editTextTelefono, editTextNombreLocal, editTextLocaciones, editTextComentario;
    TextView textViewMensajeContacto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title bar; theme 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_funcionamiento, null);

        buttonEnviar = (Button) view.findViewById(R.id.buttonEnviar);
        relativeContactarse = (RelativeLayout) view.findViewById(R.id.relativeContacto);

        editTextNombre = (EditText) view.findViewById(R.id.editTextNombre);
        editTextMail = (EditText) view.findViewById(R.id.editTextMail);
        editTextTelefono = (EditText) view.findViewById(R.id.editTextTelefono);
        editTextNombreLocal = (EditText) view.findViewById(R.id.editTextNombreNegocio);
        editTextLocaciones = (EditText) view.findViewById(R.id.editTextLocaciones);
        editTextComentario = (EditText) view.findViewById(R.id.editTextComentario);
        textViewMensajeContacto = (TextView) view.findViewById(R.id.textViewMensajeContacto);
        textViewMensajeContacto.setTypeface(Statics.RobotoCondensedBold);

        buttonEnviar.setTypeface(Statics.RobotoCondensedBold);
        buttonEnviar.setOnClickListener(this);

        getDialog().getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_dark_transparent);

        // Taps that no child consumes reach the root view and close the dialog, so the dark area
        // around the form acts as a cancel area.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretching the window to MATCH_PARENT in both directions makes the dialog cover the
        // screen each time it starts.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_dark_transparent);
    }

    @Override
    public void onClick(View v) {
        // Nothing is sent when the mail is empty or malformed; validaMail has already marked the
        // field.
        if(validaMail()){
            ArrayList<String> urls = new ArrayList<>();
            // The list carries the endpoint into the task; doInBackground reads only its first
            // element.
            urls.add("http://mails.example:3000/fcm/mails/YOUR_MAIL_SERVICE_ID");

            new EnviaMail().execute(urls);
        }
    }

    /**
     * Empties all six fields, which leaves the mail field empty, so validaMail rejects the next
     * send until it is filled again.
     */
    public void limpiaDatos(){
        editTextNombre.setText("");
        editTextMail.setText("");
        editTextTelefono.setText("");
        editTextNombreLocal.setText("");
        editTextLocaciones.setText("");
        editTextComentario.setText("");
    }

    ////VALIDA MAIL ////////
    private boolean validaMail() {
        // Returns true only for a non-empty address that fully matches Patterns.EMAIL_ADDRESS. On
        // failure it sets the field's error and moves focus there. For example, an empty field
        // shows error_field_required, while "abc" shows error_invalid_mail.
        String email = editTextMail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            editTextMail.setError(getString(R.string.error_field_required));
            editTextMail.requestFocus();
            return false;
        } else if (!isValidEmail(email)) {
            editTextMail.setError(getString(R.string.error_invalid_mail));
            editTextMail.requestFocus();
            return false;
        } else
            return true;
    }

    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns an object of the form {"notification": {...}}, where the inner object holds the
     * recipients, subject, title, plain-text body, an empty html value and the copy list.
     */
    private JSONObject armaObjetoMail() {
        ArrayList<String> destinatarios = new ArrayList<>();
        ArrayList<String> copias = new ArrayList<>();

        destinatarios.add("destino1@correo.example");
        destinatarios.add("destino2@correo.example");
        destinatarios.add("destino3@correo.example");
        destinatarios.add("destino4@correo.example");
        destinatarios.add("destino5@correo.example");
        destinatarios.add("destino6@correo.example");

        String nombre = editTextNombre.getText().toString();
        String mail = editTextMail.getText().toString();
        String telefono = editTextTelefono.getText().toString();
        String nombreNegocio = editTextNombreLocal.getText().toString();
        String locaciones = editTextLocaciones.getText().toString();
        String comentario = editTextComentario.getText().toString();

        // Each field becomes a labelled line, and empty fields still appear. For example, a blank
        // phone gives the line " Telefono: ", with the leading space that follows every newline.
        String mensaje = "Nombre: " + nombre + "\n Mail: " + mail + "\n Telefono: " + telefono + "\n Nombre Negocio: " + nombreNegocio + "\n Locaciones: " + locaciones + "\n Comentario: " + comentario;

        JSONObject jsonObjSend = new JSONObject();
        JSONObject jsonObjectEmail = new JSONObject();
        // Joins the recipients into one comma-separated string: with entries A, B and C the loop
        // appends to A to give "A, B, C". The list must be non-empty, because get(0) runs
        // unconditionally.
        String destinatariosStr = destinatarios.get(0);
        if (destinatarios.size() > 1) {
            for (int i = 1; i < destinatarios.size(); i++) {
                destinatariosStr += ", " + destinatarios.get(i);
            }
        }

        // The same join for the copy list, but guarded, so an empty list yields "" rather than
        // calling get(0).
        String copiaestr = "";
        if (copias.size() > 0) {
            copiaestr = copias.get(0);
            if (copias.size() > 1) {
                for (int j = 1; j < copias.size(); j++) {
                    copiaestr += ", " + copias.get(j);
                }
            }
        }

        try {
            // The message goes only into "text"; "html" is always the empty string, and "copia" is
            // sent even when empty.
            jsonObjectEmail.put("to", destinatariosStr);
            jsonObjectEmail.put("asunto", "Quiero Popapp!");
            jsonObjectEmail.put("title", "Popapp");
            jsonObjectEmail.put("text", mensaje);
            jsonObjectEmail.put("html", "");
            jsonObjectEmail.put("copia", copiaestr);

            jsonObjSend.put("notification", jsonObjectEmail);
        } catch (Exception e) {

        }
        return jsonObjSend;
    }

    /**
     * The result is the response body, or null when the send did not succeed; onPostExecute shows
     * the success toast only for a non-null result.
     */
    private class EnviaMail extends AsyncTask<ArrayList<String>, Void, String> {

        // Built on the UI thread, where the form's fields may be read.
        private JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            // Runs before doInBackground, so the payload reflects the fields as they were when the
            // button was clicked.
            jsonObject = armaObjetoMail();
        }

        // this is executed in background thread
        @Override
        protected String doInBackground(ArrayList<String>... arrayLists) {
            // Only a call with exactly one URL list proceeds; onClick's execute(urls) supplies
            // that.
            if (arrayLists != null && arrayLists.length == 1) {
                OkHttpClient client = new OkHttpClient();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                if (jsonObject == null) {
                    return null;
                }
                // The JSON text is posted to the list's first URL with a UTF-8 application/json
                // content type.
                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                Request request = new Request.Builder()
                        .url(arrayLists[0].get(0))
                        .post(body)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // An error status fails the send as a network error does.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    // string() reads the whole body and closes the response. Any non-null result,
                    // even "", counts as success in onPostExecute.
                    return response.body().string();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // Toasts can only be shown from the UI thread
                    final Activity activity = getActivity();
                    // getActivity is null once the fragment has detached; in that case the failure
                    // leaves only the stack trace.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "Algo ha salido mal", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

            }
            // Reached when the arguments do not match, the request threw IOException or the
            // service answered an error status.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {}

        // Once complete
        @Override
        protected void onPostExecute(String responseString) {
            // Runs on the UI thread for every result; null means the send failed and its error
            // was already shown. An error from showing the toast, for example when the fragment
            // is detached, is swallowed.
            if (responseString == null) return;
            try {
                Toast.makeText(getActivity(), "MAIL ENVIADO!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }
}
