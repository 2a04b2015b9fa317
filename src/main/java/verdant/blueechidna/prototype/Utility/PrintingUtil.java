package verdant.blueechidna.prototype.Utility;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import verdant.blueechidna.prototype.ApplicationSettings;
import verdant.blueechidna.prototype.ConfigSettingsManager;
import verdant.blueechidna.prototype.DataModels.LocationPrinter;
import verdant.blueechidna.prototype.Interfaces.IHandlePrinting;
import verdant.blueechidna.prototype.R;

/**
 * Printer choice for the current warehouse location, from the printers in the config settings.
 */
public class PrintingUtil {

    /**
     * Shows the printer dialog listing the label printers (isLabel) or the document printers of
     * the current location. OK passes the chosen printer's ID and data, unchanged, to
     * handler.handlePrinting; Cancel closes the dialog and prints nothing.
     */
    public static void handlePrint(final IHandlePrinting handler, Context context, final Bundle data, boolean isLabel) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.printer_select_dialog);
        dialog.setTitle(isLabel ? "Select Label Printer" : "Select Printer");

        final Spinner printers = (Spinner) dialog.findViewById(R.id.ddl_printers);
        ArrayAdapter<LocationPrinter> adapter = new ArrayAdapter<LocationPrinter>(context,
                android.R.layout.simple_spinner_item, getPrinters(context, isLabel));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        printers.setAdapter(adapter);

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationPrinter printer = (LocationPrinter) printers.getSelectedItem();
                dialog.dismiss();
                if (printer != null) {
                    handler.handlePrinting(printer.ID, data);
                }
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The document (non-label) printers of the current location.
     */
    public static ArrayList<LocationPrinter> getNormalPrinters(Context context) {
        return getPrinters(context, false);
    }

    private static ArrayList<LocationPrinter> getPrinters(Context context, boolean isLabel) {
        int locationId = ApplicationSettings.Instance().getLocationId(context);
        ArrayList<LocationPrinter> printers = new ArrayList<LocationPrinter>();
        for (LocationPrinter printer : ConfigSettingsManager.getInstance().getPrintersForLocation(locationId)) {
            if (printer.LabelPrinter == isLabel) {
                printers.add(printer);
            }
        }
        return printers;
    }
}
