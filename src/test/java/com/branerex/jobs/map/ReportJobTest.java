package com.branerex.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.TmbReportFragment;
import com.branerex.fragment.request.TmbLocDetailFragment;
import com.branerex.view.listview.listitem.TmbLocDetailReport;
import com.branerex.view.report.TmbReportRowView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

/** Job 31: "report wrong information" of a venue, sent to the server. */
public class ReportJobTest extends AppTestBase {

  /** From the venue list (as "More venues" opens it), a venue's "report a mistake" row. */
  private void openReportOfVenue(String name) throws Exception {
    open("tmb://search?perm=1");
    // A venue is picked by its name among the row texts; the tap must land on its detail screen.
    Device.tapRow(current(), name);
    api.idle();
    assertTrue(current() instanceof TmbLocDetailFragment);
    // The text of the TmbLocDetailReport row is what opens the form.
    Device.row(current(), TmbLocDetailReport.class).findViewById(R.id.loc_detail_report_text).performClick();
    api.idle();
    assertTrue(current() instanceof TmbReportFragment);
  }

  private void type(int rowId, String text) {
    ((TmbReportRowView) current().getView().findViewById(rowId)).getEditText().setText(text);
  }

  private void send() throws Exception {
    current().getView().findViewById(R.id.tmb_report_submit_btn).performClick();
    api.idle();
  }

  private JsonObject report(int i) {
    // Gives the i-th report body in arrival order, parsed as a JSON object; a bad index throws
    // from get.
    return JsonParser.parseString(api.server.reports().get(i)).getAsJsonObject();
  }

  @Test
  public void reportsOfTwoVenuesReachTheServer() throws Exception {
    startApp();
    openReportOfVenue("Harbour Arts Centre");
    assertTrue(texts().contains("Report: Harbour Arts Centre"));
    type(R.id.tmb_report_phone_row, "29876543");
    ((android.widget.EditText) current().getView().findViewById(R.id.tmb_report_other_report_edittext))
        .setText("Closed on Mondays");
    send();
    // Only the first text of the alert is compared, so its message and buttons may say anything.
    assertEquals(Collections.singletonList("Done"), Device.alertTexts().subList(0, 1));
    Device.tapAlertButton("OK");
    api.idle();
    // Confirming the alert returns to the venue's detail screen.
    assertTrue(current() instanceof TmbLocDetailFragment);

    // Back leaves the detail screen for the venue list, where the second venue is picked.
    activity.onBackPressed();
    api.idle();
    openReportOfVenue("Kowloon Park Plaza");
    type(R.id.tmb_report_location_row, "24 Austin Road");
    send();
    Device.tapAlertButton("OK");
    api.idle();

    List<String> reports = api.server.reports();
    assertEquals(2, reports.size());
    assertEquals("29876543", report(0).get("tel").getAsString());
    assertEquals("Closed on Mondays", report(0).get("detail").getAsString());
    // The url of each report ends with the venue's location id: 8500 for the first venue and 8501
    // for the second.
    assertTrue(report(0).get("url").getAsString().endsWith("/location/8500"));
    assertEquals("24 Austin Road", report(1).get("addr").getAsString());
    assertTrue(report(1).get("url").getAsString().endsWith("/location/8501"));
  }

  @Test
  public void emptyReportIsRefusedAndTheFormStays() throws Exception {
    startApp();
    openReportOfVenue("Harbour Arts Centre");
    // Nothing has been typed when the form is sent.
    send();

    assertEquals("Please tell us what is wrong", Device.alertTexts().get(0));
    Device.tapAlertButton("OK");
    api.idle();
    assertTrue(current() instanceof TmbReportFragment);
    // After the refusal the form stays in front and the server holds no report.
    assertEquals(0, api.server.reports().size());
  }

  @Test
  public void reportTextsArriveAsTyped() throws Exception {
    startApp();
    openReportOfVenue("Harbour Arts Centre");
    type(R.id.tmb_report_time_row, "Mon & Tue 10:00-18:00");
    type(R.id.tmb_report_website_row, "http://example.com/hac?lang=en&x=1");
    ((android.widget.EditText) current().getView().findViewById(R.id.tmb_report_other_report_edittext))
        .setText("100% closed + no entry");
    send();

    JsonObject r = report(0);
    // Once the JSON is parsed, each value equals the typed text exactly, with &, %, +, ? and =
    // kept as they were.
    assertEquals("Mon & Tue 10:00-18:00", r.get("time_slot").getAsString());
    assertEquals("http://example.com/hac?lang=en&x=1", r.get("website").getAsString());
    assertEquals("100% closed + no entry", r.get("detail").getAsString());
  }
}
