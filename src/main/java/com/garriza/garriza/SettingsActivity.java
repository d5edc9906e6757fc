/*
 * Lets the user pick a country from a spinner, stores it as a one-line "country_id=N" entry in a
 * private app file, and preselects the spinner from that file when the screen opens. After a
 * successful save a dialog appears, and its OK button starts MainActivity. Loading and saving
 * share the file name and the key prefix, so both methods must change together.
 */
package com.garriza.garriza;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // A result of -1 means there was no file, the file could not be parsed, or it held -1; in
        // those cases the spinner keeps its default selection. Any other number is passed
        // unchanged to setSelection as the spinner position.
        Integer countryId = load_country_data();
        if (countryId != -1) {
            Spinner country_ddl = (Spinner) findViewById(R.id.country_ddl);
            country_ddl.setSelection(countryId);
        }

        Button save_button = (Button) findViewById(R.id.save_button);

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spinner country_ddl = (Spinner) findViewById(R.id.country_ddl);
                // The item's text, not its position, is what save_country_data maps to an id, so
                // the spinner entries must match the case labels exactly.
                String country_str = country_ddl.getItemAtPosition(country_ddl.getSelectedItemPosition()).toString();
                save_country_data(country_str);
            }
        });
    }

    protected Boolean save_country_data(String country_str){
        String fileName = "garriza_app.ini";
        Integer countryID = -1;
        Boolean returnValue = false;

        // Map the selected country name to the stored country id
        Integer countryIndex;
        // The mapping has two steps, name to index and then index to stored id. For example,
        // "Österreich" gives index 1, then id 2, and the file holds "country_id=2". Any other name
        // leaves countryID at -1, and "country_id=-1" is written.
        switch (country_str) {
            case "Deutschland": countryIndex = 0;
                break;
            case "Österreich": countryIndex = 1;
                break;
            default: countryIndex = -1;
                break;
        }

        switch (countryIndex) {
            case 0: countryID = 1;
                break;
            case 1: countryID = 2;
                break;
            default:
                break;
        }

        String country_ini = "country_id=" + countryID.toString();
        FileOutputStream outputStream;

        try {
            // MODE_PRIVATE replaces the file's previous content, so only one entry is kept.
            outputStream = openFileOutput(fileName, MODE_PRIVATE);
            outputStream.write(country_ini.getBytes());
            outputStream.close();

            // This line runs only after the write succeeded; if an exception is thrown, no dialog
            // appears and the method returns false.
            alertDialog(this, new Intent(this, MainActivity.class));

            returnValue = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;

    }

    protected Integer load_country_data(){
        String fileName = "garriza_app.ini";
        Integer returnValue = -1;

        FileInputStream inputStream;


        StringBuilder iniArgs = new StringBuilder();

        try {
            inputStream = openFileInput(fileName);

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String receiveString = "";

            // All lines are joined without separators before the key is stripped, so the file must
            // hold just the one entry.
            while ( (receiveString = reader.readLine()) != null ) {
                iniArgs.append(receiveString);
            }

            reader.close();
            inputStream.close();

            String countryID_string = iniArgs.toString().replace("country_id=","");
            // A missing file or non-numeric text throws, the exception is caught below, and the
            // method returns -1.
            returnValue = Integer.parseInt(countryID_string);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return returnValue;

    }

    protected void alertDialog(Activity context, final Intent nextIntent){
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(R.string.alert_header);
        alertDialog.setMessage("Die Daten wurden erfolgreich gespeichert. Damit diese Änderung wirksam wird, werden " +
                "Sie automatisch abgemeldet.");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // MainActivity is started before the dialog is dismissed; this activity is not
                // finished here.
                startActivity(nextIntent);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
