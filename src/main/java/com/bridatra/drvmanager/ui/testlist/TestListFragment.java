/*
 * Shows the tests stored in the local database as rows of buttons. The rows are built in code
 * inside a scrolling RelativeLayout, and the user can narrow the list by month and year or by
 * teacher. onCreateView sets the month/year filter to the current date, builds the dialogs, wires
 * the filter controls and calls load_class to draw the rows. load_class reads the shared
 * filter_year and filter_month fields rather than its date arguments. Tapping a row stores its
 * test id in EnterPage.z_testid and open_page_test broadcasts which screen to show; the delete
 * button removes the test after confirmation and redraws. load_teacher fills the teacher dialog,
 * whose buttons either reload the list for one teacher or write the name into the details dialog,
 * depending on from_filter.
 */
package com.bridatra.drvmanager.ui.testlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatra.drvmanager.DBHandler;
import com.bridatra.drvmanager.EnterPage;
import com.bridatra.drvmanager.R;

import java.util.ArrayList;
import java.util.Calendar;

public class TestListFragment extends Fragment {
    private TestListViewModel mViewModel;
    DBHandler db;
    DisplayMetrics metrics;
    View root;
    AlertDialog.Builder ab;
    Dialog typeDialog;
    Dialog teacherDialog;
    Dialog dtlDialog;
    Dialog dateDialog;
    int z_type = 0;
    /**
     * Position of the last teacher tapped in the teacher dialog. It equals that button's id, which
     * is also its index in mylist_teacher_name.
     */
    int z_teacher = 0;
    /**
     * Runs parallel to the teacher buttons: entry i is the name on the button whose id is i, so a
     * click can turn its view id back into a name.
     */
    ArrayList<String> mylist_teacher_name;
    /**
     * Reassigned for every teacher row that load_teacher builds, so it only refers to the most
     * recently added row.
     */
    LinearLayout tmp_Linear;

    TextView txt_filter_date;
    /**
     * Four-digit year as a string. It is first set from Calendar and then replaced by "2020",
     * "2021" or "2022" from the date dialog. load_class compares it with the year part of each
     * test's stored date.
     */
    String filter_year;
    /**
     * Month as a string, in one of three forms: "1" to "12" with no leading zero from Calendar at
     * startup, "01" to "12" from the dialog, or "30" from the all-months choice. load_class
     * accepts all three.
     */
    String filter_month;

    String from_filter_date;


    /**
     * Decides what a teacher button does: 1 reloads the list for that teacher, and 2 writes the
     * name into the details dialog. Both filter controls in this class set it to 1 before opening
     * their dialogs.
     */
    int from_filter;
    /**
     * Flips between 1 and 2 for each teacher row. It is a field, so its value carries over from
     * one load_teacher call to the next instead of restarting at 1.
     */
    int counter_color_1 = 1;

    public static TestListFragment newInstance() {
        return new TestListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because load_class looks up the scroll layout, the total label and the
        // filter label inside this view on every reload.
        root = inflater.inflate(R.layout.test_list_fragment, container, false);
        metrics = new DisplayMetrics();
        // Must be filled before load_class runs at the end of this method. Every row height, top
        // margin and text size is derived from widthPixels and heightPixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Created before any query: load_class, load_teacher and open_page_test all read through
        // this handler.
        db = new DBHandler(getContext());
        // Sends the close_fab screen message as soon as the view is created, through the same
        // local broadcast channel that open_page_test uses.
        close_fab();
        filter_year = "";
        filter_month = "";
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        filter_year = year + "";
        // Calendar.MONTH counts from zero, so the fifth month reads 4 and becomes "5" after adding
        // one. Because there is no leading zero, load_class also tests parts[1] against "0" +
        // filter_month.
        int month = cal.get(Calendar.MONTH);
        month = month + 1;
        filter_month = month + "";

        //type
        typeDialog = new Dialog(getContext());
        typeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        typeDialog.setContentView(R.layout.layout_type);
        //teacher
        teacherDialog = new Dialog(getContext());
        teacherDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        teacherDialog.setContentView(R.layout.layout_list_teacher);

        //details
        dtlDialog = new Dialog(getContext());
        dtlDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //date
        dateDialog = new Dialog(getContext());
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateDialog.setContentView(R.layout.layout_date_year);
        txt_filter_date = root.findViewById(R.id.textview_filter_date);
        // Shows the starting filter as month/year without padding, for example "5/2021", until
        // load_class rewrites the label after each reload.
        txt_filter_date.setText(filter_month + "/" + filter_year);


        ImageButton imgbtn_filter_teacher = root.findViewById(R.id.imgbtn_filter_teacher);

        imgbtn_filter_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting 1 makes the teacher buttons built by load_teacher reload this list for
                // the chosen teacher.
                from_filter = 1;
                // The teacher list is rebuilt before every show, so teachers added or deleted
                // since the last opening appear correctly and button ids match the new name list.
                load_teacher();
                teacherDialog.show();

            }
        });

        txt_filter_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The date dialog does not read from_filter itself, but this keeps the flag at 1
                // for the next teacher selection.
                from_filter = 1;

                final TextView t_y_22 = dateDialog.findViewById(R.id.textView_year22);
                final TextView t_y_21 = dateDialog.findViewById(R.id.textView_year21);
                final TextView t_y_20 = dateDialog.findViewById(R.id.textView_year20);


                final TextView t_m_1 = dateDialog.findViewById(R.id.textView_month1);
                final TextView t_m_2 = dateDialog.findViewById(R.id.textView_month2);
                final TextView t_m_3 = dateDialog.findViewById(R.id.textView_month3);
                final TextView t_m_4 = dateDialog.findViewById(R.id.textView_month4);
                final TextView t_m_5 = dateDialog.findViewById(R.id.textView_month5);
                final TextView t_m_6 = dateDialog.findViewById(R.id.textView_month6);
                final TextView t_m_7 = dateDialog.findViewById(R.id.textView_month7);
                final TextView t_m_8 = dateDialog.findViewById(R.id.textView_month8);
                final TextView t_m_9 = dateDialog.findViewById(R.id.textView_month9);
                final TextView t_m_10 = dateDialog.findViewById(R.id.textView_month10);
                final TextView t_m_11 = dateDialog.findViewById(R.id.textView_month11);
                final TextView t_m_12 = dateDialog.findViewById(R.id.textView_month12);
                final TextView t_m_all = dateDialog.findViewById(R.id.textView_month_all);


                // Clears every highlight before marking the stored values, so the dialog reflects
                // filter_year and filter_month even if choices were made and the dialog was closed
                // without submitting. Resource 0 removes the background.
                t_m_1.setBackgroundResource(0);
                t_m_2.setBackgroundResource(0);
                t_m_3.setBackgroundResource(0);
                t_m_4.setBackgroundResource(0);
                t_m_5.setBackgroundResource(0);
                t_m_6.setBackgroundResource(0);
                t_m_7.setBackgroundResource(0);
                t_m_8.setBackgroundResource(0);
                t_m_9.setBackgroundResource(0);
                t_m_10.setBackgroundResource(0);
                t_m_11.setBackgroundResource(0);
                t_m_12.setBackgroundResource(0);
                t_m_all.setBackgroundResource(0);

                t_y_22.setBackgroundResource(0);
                t_y_21.setBackgroundResource(0);
                t_y_20.setBackgroundResource(0);


                // Only the years 2020, 2021 and 2022 have cells. If filter_year is any other year,
                // no year cell is highlighted, but the stored value is still used until a cell is
                // tapped.
                switch (Integer.parseInt(filter_year)) {
                    case 2022:
                        t_y_22.setBackgroundResource(R.drawable.border_date);
                        break;
                    case 2021:
                        t_y_21.setBackgroundResource(R.drawable.border_date);
                        break;
                    case 2020:
                        t_y_20.setBackgroundResource(R.drawable.border_date);
                        break;
                    default:
                }
                // parseInt turns both "5" and "05" into 5, so the same month cell is highlighted
                // whether the value came from Calendar or from the dialog.
                switch (Integer.parseInt(filter_month)) {

                    case 1:
                        t_m_1.setBackgroundResource(R.drawable.border_date);
                        break;
                    case 2:
                        t_m_2.setBackgroundResource(R.drawable.border_date);
                        break;
                    case 3:
                        t_m_3.setBackgroundResource(R.drawable.border_date);
                        break;
                    case 4:
                        t_m_4.setBackgroundResource(R.drawable.border_date);
                        break;
                    case 5:
                        t_m_5.setBackgroundResource(R.drawable.border_date);
                        break;
                    case 6:
                        t_m_6.setBackgroundResource(R.drawable.border_date);
                        break;
                    case 7:
                        t_m_7.setBackgroundResource(R.drawable.border_date);
                        break;
                    case 8:
                        t_m_8.setBackgroundResource(R.drawable.border_date);
                        break;
                    case 9:
                        t_m_9.setBackgroundResource(R.drawable.border_date);
                        break;
                    case 10:
                        t_m_10.setBackgroundResource(R.drawable.border_date);
                        break;
                    case 11:
                        t_m_11.setBackgroundResource(R.drawable.border_date);
                        break;
                    case 12:
                        t_m_12.setBackgroundResource(R.drawable.border_date);
                        break;
                    case 30:
                        // 30 stands for "all months"
                        t_m_all.setBackgroundResource(R.drawable.border_date);
                        break;
                    default:
                }


                // All listeners below are attached again on each opening. setOnClickListener
                // replaces a view's previous listener, so reopening the dialog does not stack
                // handlers.
                ImageButton imgbtn_filter_submit = dateDialog.findViewById(R.id.imageButton_filter);
                imgbtn_filter_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Both filter strings must be non-empty before the list is reloaded;
                        // otherwise the dialog stays open and a toast asks for both choices.
                        if (filter_month.length() > 0 && filter_year.length() > 0) {
                            dateDialog.dismiss();
                            // load_class filters on the filter_year and filter_month fields set by
                            // the cells below. The empty teacher argument drops any teacher filter
                            // applied earlier.
                            load_class("", filter_year, filter_month);
                        } else {

                            Toast.makeText(getContext(), "יש לבחור שנה וחודש!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                t_y_22.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A year tap only updates the field and the highlight. The list is not
                        // redrawn until the submit button is pressed.
                        filter_year = "2022";
                        t_y_22.setBackgroundResource(R.drawable.border_date);
                        t_y_21.setBackgroundResource(0);
                        t_y_20.setBackgroundResource(0);
                    }
                });
                t_y_21.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter_year = "2021";
                        t_y_21.setBackgroundResource(R.drawable.border_date);
                        t_y_22.setBackgroundResource(0);
                        t_y_20.setBackgroundResource(0);
                    }
                });
                t_y_20.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter_year = "2020";
                        t_y_20.setBackgroundResource(R.drawable.border_date);
                        t_y_21.setBackgroundResource(0);
                        t_y_22.setBackgroundResource(0);
                    }
                });
                t_m_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dialog months are stored as two-digit strings such as "01", which match
                        // the month part of the stored date directly in load_class.
                        filter_month = "01";
                        t_m_1.setBackgroundResource(R.drawable.border_date);
                        t_m_2.setBackgroundResource(0);
                        t_m_3.setBackgroundResource(0);
                        t_m_4.setBackgroundResource(0);
                        t_m_5.setBackgroundResource(0);
                        t_m_6.setBackgroundResource(0);
                        t_m_7.setBackgroundResource(0);
                        t_m_8.setBackgroundResource(0);
                        t_m_9.setBackgroundResource(0);
                        t_m_10.setBackgroundResource(0);
                        t_m_11.setBackgroundResource(0);
                        t_m_12.setBackgroundResource(0);
                        t_m_all.setBackgroundResource(0);

                    }
                });
                t_m_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter_month = "02";
                        t_m_2.setBackgroundResource(R.drawable.border_date);
                        t_m_1.setBackgroundResource(0);
                        t_m_3.setBackgroundResource(0);
                        t_m_4.setBackgroundResource(0);
                        t_m_5.setBackgroundResource(0);
                        t_m_6.setBackgroundResource(0);
                        t_m_7.setBackgroundResource(0);
                        t_m_8.setBackgroundResource(0);
                        t_m_9.setBackgroundResource(0);
                        t_m_10.setBackgroundResource(0);
                        t_m_11.setBackgroundResource(0);
                        t_m_12.setBackgroundResource(0);
                        t_m_all.setBackgroundResource(0);

                    }
                });
                t_m_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter_month = "03";
                        t_m_3.setBackgroundResource(R.drawable.border_date);
                        t_m_2.setBackgroundResource(0);
                        t_m_1.setBackgroundResource(0);
                        t_m_4.setBackgroundResource(0);
                        t_m_5.setBackgroundResource(0);
                        t_m_6.setBackgroundResource(0);
                        t_m_7.setBackgroundResource(0);
                        t_m_8.setBackgroundResource(0);
                        t_m_9.setBackgroundResource(0);
                        t_m_10.setBackgroundResource(0);
                        t_m_11.setBackgroundResource(0);
                        t_m_12.setBackgroundResource(0);
                        t_m_all.setBackgroundResource(0);

                    }
                });
                t_m_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter_month = "04";
                        t_m_4.setBackgroundResource(R.drawable.border_date);
                        t_m_2.setBackgroundResource(0);
                        t_m_3.setBackgroundResource(0);
                        t_m_1.setBackgroundResource(0);
                        t_m_5.setBackgroundResource(0);
                        t_m_6.setBackgroundResource(0);
                        t_m_7.setBackgroundResource(0);
                        t_m_8.setBackgroundResource(0);
                        t_m_9.setBackgroundResource(0);
                        t_m_10.setBackgroundResource(0);
                        t_m_11.setBackgroundResource(0);
                        t_m_12.setBackgroundResource(0);
                        t_m_all.setBackgroundResource(0);

                    }
                });
                t_m_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter_month = "05";
                        t_m_5.setBackgroundResource(R.drawable.border_date);
                        t_m_2.setBackgroundResource(0);
                        t_m_3.setBackgroundResource(0);
                        t_m_4.setBackgroundResource(0);
                        t_m_1.setBackgroundResource(0);
                        t_m_6.setBackgroundResource(0);
                        t_m_7.setBackgroundResource(0);
                        t_m_8.setBackgroundResource(0);
                        t_m_9.setBackgroundResource(0);
                        t_m_10.setBackgroundResource(0);
                        t_m_11.setBackgroundResource(0);
                        t_m_12.setBackgroundResource(0);
                        t_m_all.setBackgroundResource(0);

                    }
                });

                t_m_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter_month = "06";
                        t_m_6.setBackgroundResource(R.drawable.border_date);
                        t_m_2.setBackgroundResource(0);
                        t_m_3.setBackgroundResource(0);
                        t_m_4.setBackgroundResource(0);
                        t_m_5.setBackgroundResource(0);
                        t_m_1.setBackgroundResource(0);
                        t_m_7.setBackgroundResource(0);
                        t_m_8.setBackgroundResource(0);
                        t_m_9.setBackgroundResource(0);
                        t_m_10.setBackgroundResource(0);
                        t_m_11.setBackgroundResource(0);
                        t_m_12.setBackgroundResource(0);
                        t_m_all.setBackgroundResource(0);

                    }
                });
                t_m_7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter_month = "07";
                        t_m_7.setBackgroundResource(R.drawable.border_date);
                        t_m_2.setBackgroundResource(0);
                        t_m_3.setBackgroundResource(0);
                        t_m_4.setBackgroundResource(0);
                        t_m_5.setBackgroundResource(0);
                        t_m_6.setBackgroundResource(0);
                        t_m_1.setBackgroundResource(0);
                        t_m_8.setBackgroundResource(0);
                        t_m_9.setBackgroundResource(0);
                        t_m_10.setBackgroundResource(0);
                        t_m_11.setBackgroundResource(0);
                        t_m_12.setBackgroundResource(0);
                        t_m_all.setBackgroundResource(0);

                    }
                });
                t_m_8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter_month = "08";
                        t_m_8.setBackgroundResource(R.drawable.border_date);
                        t_m_2.setBackgroundResource(0);
                        t_m_3.setBackgroundResource(0);
                        t_m_4.setBackgroundResource(0);
                        t_m_5.setBackgroundResource(0);
                        t_m_6.setBackgroundResource(0);
                        t_m_7.setBackgroundResource(0);
                        t_m_1.setBackgroundResource(0);
                        t_m_9.setBackgroundResource(0);
                        t_m_10.setBackgroundResource(0);
                        t_m_11.setBackgroundResource(0);
                        t_m_12.setBackgroundResource(0);
                        t_m_all.setBackgroundResource(0);

                    }
                });
                t_m_9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter_month = "09";
                        t_m_9.setBackgroundResource(R.drawable.border_date);
                        t_m_2.setBackgroundResource(0);
                        t_m_3.setBackgroundResource(0);
                        t_m_4.setBackgroundResource(0);
                        t_m_5.setBackgroundResource(0);
                        t_m_6.setBackgroundResource(0);
                        t_m_7.setBackgroundResource(0);
                        t_m_8.setBackgroundResource(0);
                        t_m_1.setBackgroundResource(0);
                        t_m_10.setBackgroundResource(0);
                        t_m_11.setBackgroundResource(0);
                        t_m_12.setBackgroundResource(0);
                        t_m_all.setBackgroundResource(0);

                    }
                });
                t_m_10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter_month = "10";
                        t_m_10.setBackgroundResource(R.drawable.border_date);
                        t_m_2.setBackgroundResource(0);
                        t_m_3.setBackgroundResource(0);
                        t_m_4.setBackgroundResource(0);
                        t_m_5.setBackgroundResource(0);
                        t_m_6.setBackgroundResource(0);
                        t_m_7.setBackgroundResource(0);
                        t_m_8.setBackgroundResource(0);
                        t_m_9.setBackgroundResource(0);
                        t_m_1.setBackgroundResource(0);
                        t_m_11.setBackgroundResource(0);
                        t_m_12.setBackgroundResource(0);
                        t_m_all.setBackgroundResource(0);

                    }
                });
                t_m_11.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter_month = "11";
                        t_m_11.setBackgroundResource(R.drawable.border_date);
                        t_m_2.setBackgroundResource(0);
                        t_m_3.setBackgroundResource(0);
                        t_m_4.setBackgroundResource(0);
                        t_m_5.setBackgroundResource(0);
                        t_m_6.setBackgroundResource(0);
                        t_m_7.setBackgroundResource(0);
                        t_m_8.setBackgroundResource(0);
                        t_m_9.setBackgroundResource(0);
                        t_m_10.setBackgroundResource(0);
                        t_m_1.setBackgroundResource(0);
                        t_m_12.setBackgroundResource(0);
                        t_m_all.setBackgroundResource(0);

                    }
                });
                t_m_12.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter_month = "12";
                        t_m_12.setBackgroundResource(R.drawable.border_date);
                        t_m_2.setBackgroundResource(0);
                        t_m_3.setBackgroundResource(0);
                        t_m_4.setBackgroundResource(0);
                        t_m_5.setBackgroundResource(0);
                        t_m_6.setBackgroundResource(0);
                        t_m_7.setBackgroundResource(0);
                        t_m_8.setBackgroundResource(0);
                        t_m_9.setBackgroundResource(0);
                        t_m_10.setBackgroundResource(0);
                        t_m_11.setBackgroundResource(0);
                        t_m_1.setBackgroundResource(0);
                        t_m_all.setBackgroundResource(0);

                    }
                });

                // Selecting all months stores "30". load_class then matches only on the year and
                // the filter label shows the year alone.
                t_m_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter_month = "30";
                        t_m_12.setBackgroundResource(0);
                        t_m_2.setBackgroundResource(0);
                        t_m_3.setBackgroundResource(0);
                        t_m_4.setBackgroundResource(0);
                        t_m_5.setBackgroundResource(0);
                        t_m_6.setBackgroundResource(0);
                        t_m_7.setBackgroundResource(0);
                        t_m_8.setBackgroundResource(0);
                        t_m_9.setBackgroundResource(0);
                        t_m_10.setBackgroundResource(0);
                        t_m_11.setBackgroundResource(0);
                        t_m_1.setBackgroundResource(0);
                        t_m_all.setBackgroundResource(R.drawable.border_date);

                    }
                });

                // show returns at once. The list changes only through the submit button's handler
                // above.
                dateDialog.show();

            }

        });

        // This is the first load. The filter fields already hold the current year and month, so
        // only tests from the current month are drawn at first.
        load_class("", "", "");
        return root;
    }

    /**
     * Rebuilds the test list from scratch. It runs one query, keeps the rows whose date passes the
     * month/year fields, and lays each kept row out at an absolute top offset in the scroll
     * layout. Teacher filtering uses s_teacher; the date arguments play no part, because the
     * fields decide the date match. It ends by updating the total and the filter label.
     */
    void load_class(String s_teacher, String s_filter_date_year, String s_filter_date_month) {

        // A new builder on each reload; the delete buttons created below share it to show their
        // confirmation.
        ab = new AlertDialog.Builder(getContext());
        RelativeLayout scrollViewLayout = root.findViewById(R.id.Layout_scroll_setting);
        // Removes rows drawn by an earlier call, so a reload replaces the list instead of stacking
        // new rows over old ones.
        if (scrollViewLayout != null)
            scrollViewLayout.removeAllViews();
        if (scrollViewLayout != null)
            scrollViewLayout.removeAllViews();

        if (scrollViewLayout != null)
            scrollViewLayout.removeAllViews();

        String sql_teacher = "";
        if (s_teacher.length() > 0) {
            // sqlEscapeString wraps the name in single quotes and doubles any quote inside it, so
            // a name containing an apostrophe is still a valid string literal.
            sql_teacher = " where teacher = " + DatabaseUtils.sqlEscapeString(s_teacher);
        }
        // The named columns come before *, so indexes 0 to 5 are fixed as testid, teacher,
        // student, datecreated, score and testtime, whatever columns * adds. Rows come back newest
        // first.
        Cursor res = db.select_sql("select testid,teacher,student,datecreated,score,testtime,* from tbltest_new " + sql_teacher + " order by datecreated desc");
        // Counts only the rows that pass the date filter. It sets each row's vertical position, so
        // hidden rows leave no gap, and it supplies the row number and the final total.
        int counter = 0;
        String testid = "";
        int counter_color = 1;
        while (res.moveToNext()) {
            testid = res.getString(0);
            String stufent = res.getString(2);
            String st = res.getString(1);
            // Column 5 is testtime, split on spaces into a date part and a time part. The value
            // must contain a space, otherwise parts[1] does not exist.
            String[] parts = res.getString(5).split(" ");
            String datecreated = parts[0];
            String datetime = parts[1];
            boolean dateOK = false;
            // The date part is expected as YYYY-MM-DD, so parts[0] is the year and parts[1] the
            // two-digit month.
            parts = datecreated.split("-");

            // Worked cases for a stored month "05" in year 2021: filter "05" matches directly;
            // filter "5" from Calendar matches through "0" + "5"; filter "30" matches any month of
            // 2021. A different year never sets dateOK here.
            if (filter_month.length() > 0 && filter_year.length() > 0) {

                if (filter_year.equals(parts[0]) && filter_month.equals(parts[1]))
                    dateOK = true;
                if (filter_year.equals(parts[0]) && filter_month.equals(parts[1]))
                    dateOK = true;
                if (filter_year.equals(parts[0]) && parts[1].equals("0" + filter_month))
                    dateOK = true;
                if (filter_year.equals(parts[0]) && filter_month.equals("30"))
                    dateOK = true;
            } else {
                dateOK = true;
            }
            if (dateOK == true) {
                int itemType = Integer.parseInt(res.getString(4));
                LinearLayout lnlayout_all = new LinearLayout(getContext());
                lnlayout_all.setOrientation(LinearLayout.HORIZONTAL);
                //תבנית ראשית
                LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100 * 10);
                tparams.topMargin = ((metrics.heightPixels / 100 * 10)) * counter;
                tparams.setMargins(5, 5, 5, 5);
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100 * 10);
                ll.leftMargin = 0;
                // Rows sit at absolute offsets in the RelativeLayout. With 190-pixel rows, the
                // third shown row (counter 2) starts at 380 pixels.
                ll.topMargin = (metrics.heightPixels / 100 * 10) * counter;
                lnlayout_all.setLayoutParams(ll);

                if (counter_color == 1) {
                    counter_color = 2;
                } else {
                    counter_color = 1;
                }

                scrollViewLayout.addView(lnlayout_all);

                Button buttonLink2 = new Button(getContext());
                // Looks up the z_delete drawable by name at run time. getIdentifier returns 0 when
                // no such resource exists, which leaves the button with no background.
                int imageResource = getResources().getIdentifier("drawable/z_delete", null, getActivity().getPackageName());
                buttonLink2.setBackgroundResource(imageResource);
                // The test id becomes the view id. The testid column must hold an integer string,
                // because parseInt runs on it, and the click handlers read it back through getId.
                buttonLink2.setId(Integer.parseInt(res.getString(0)));
                buttonLink2.setText(" ");

                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                lparams.weight = 0.1f;
                buttonLink2.setLayoutParams(lparams);
                buttonLink2.setPadding(5, 20, 5, 20);
                buttonLink2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        // Runs only when a dialog button is tapped, after onClick below has
                        // already stored this row's id.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        db.update_sql("delete from   tbltest_new    where  testid = " + EnterPage.z_testid);
                                        db.update_sql("delete from   tblteststatus    where  testid = " + EnterPage.z_testid);
                                        // Redraws with no teacher filter. The month and year
                                        // fields are unchanged, so the date filter still applies.
                                        load_class("", "", "");
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };
                        ab.setMessage("האם ברצונך למחוק?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                        // This assignment comes after show(), but show returns immediately, so it
                        // still runs before either dialog button can be tapped.
                        EnterPage.z_testid = view2.getId();
                        Log.w("tag", "tag" + view2.getId());
                    }
                });
                lnlayout_all.addView(buttonLink2);
                //student name
                Button buttonLink3 = new Button(getContext());
                buttonLink3.setBackgroundResource(R.drawable.border_white_1);
                buttonLink3.setText(stufent + " ");
                // Text size in raw pixels: a 1920-pixel-high screen gives 19 * 3 = 57 pixels.
                buttonLink3.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.heightPixels / 100 * 3);

                buttonLink3.setPadding(0, 0, 0, 0);

                // The student, teacher and date cells share the test id as their view id, so
                // tapping any of them opens the same test.
                buttonLink3.setId(Integer.parseInt(res.getString(0)));
                buttonLink3.setTextColor(Color.BLACK);
                LinearLayout.LayoutParams lparam3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                lparam3.weight = 0.3f;
                buttonLink3.setLayoutParams(lparam3);
                buttonLink3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        // Must be set before open_page_test, because that method looks up the
                        // score by EnterPage.z_testid.
                        EnterPage.z_testid = view2.getId();
                        open_page_test();

                        Log.w("tag", "tag" + view2.getId());
                    }
                });
                lnlayout_all.addView(buttonLink3);

                //teacher name
                Button buttonLink4 = new Button(getContext());
                buttonLink4.setBackgroundResource(R.drawable.border_white_1);
                buttonLink4.setText(st + " ");
                buttonLink4.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.heightPixels / 100 * 3);

                buttonLink4.setPadding(0, 0, 0, 0);

                buttonLink4.setId(Integer.parseInt(res.getString(0)));
                buttonLink4.setTextColor(Color.BLACK);
                LinearLayout.LayoutParams lparam4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                lparam4.weight = 0.3f;
                buttonLink4.setLayoutParams(lparam4);

                buttonLink4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        EnterPage.z_testid = view2.getId();

                        open_page_test();

                        Log.w("tag", "tag" + view2.getId());
                    }
                });
                lnlayout_all.addView(buttonLink4);

                //date and time
                //date

                Button buttonLink5 = new Button(this.getContext());
                buttonLink5.setBackgroundResource(R.drawable.border_white_1);
                buttonLink5.setText(datecreated + " ");
                buttonLink5.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.heightPixels / 100 * 3);
                buttonLink5.setPadding(0, 0, 0, 0);
                buttonLink5.setId(Integer.parseInt(res.getString(0)));
                buttonLink5.setTextColor(Color.BLACK);
                // Height 0 with weight 0.7 inside the vertical container below gives the date 70
                // percent of the row height; the time cell takes the remaining 30 percent.
                LinearLayout.LayoutParams lparam5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                lparam5.weight = 0.7f;
                buttonLink5.setLayoutParams(lparam5);
                buttonLink5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        EnterPage.z_testid = view2.getId();
                        open_page_test();
                        Log.w("tag", "tag" + view2.getId());
                    }
                });
                LinearLayout lnlayout21 = new LinearLayout(this.getContext());
                lnlayout21.setOrientation(LinearLayout.VERTICAL);

                // This container holds the date and time stacked vertically and takes a 0.3 share
                // of the row width, the same as the student and teacher cells.
                LinearLayout.LayoutParams tparams21 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                tparams21.weight = 0.3f;

                lnlayout21.setLayoutParams(tparams21);
                lnlayout21.addView(buttonLink5);

                //time
                Button buttonLink6 = new Button(this.getContext());
                buttonLink6.setBackgroundResource(R.drawable.border_white_1);
                // substring(0, 5) keeps hours and minutes, so "14:35:20" shows as "14:35". The
                // time part must be at least five characters long.
                buttonLink6.setText(datetime.substring(0, 5) + "");
                buttonLink6.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.heightPixels / 100 * 2);
                buttonLink6.setPadding(0, 0, 0, 0);
                buttonLink6.setId(Integer.parseInt(res.getString(0)));
                buttonLink6.setTextColor(Color.BLACK);
                LinearLayout.LayoutParams lparam6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                lparam6.weight = 0.3f;
                buttonLink6.setLayoutParams(lparam6);
                lnlayout21.addView(buttonLink6);
                lnlayout_all.addView(lnlayout21);
                Button buttonLink7 = new Button(this.getContext());
                // Incremented before use, so rows are numbered from 1. Because it also drives
                // topMargin, the next shown row lands one row height lower.
                counter++;
                buttonLink7.setText(counter + "");
                buttonLink7.setBackgroundResource(R.drawable.border_white_1);
                buttonLink7.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.heightPixels / 100 * 3);

                buttonLink7.setPadding(0, 0, 0, 0);

                buttonLink7.setTextColor(Color.BLACK);
                // Row weights sum to 0.1 + 0.3 + 0.3 + 0.3 + 0.05 = 1.05, and each zero-width cell
                // gets its weight divided by 1.05 of the row width. The number cell therefore gets
                // about 4.8 percent.
                LinearLayout.LayoutParams lparam7 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                lparam7.weight = 0.05f;
                buttonLink7.setLayoutParams(lparam7);
                lnlayout_all.addView(buttonLink7);

            }
        }
        res.close();
        // This runs once after the loop, so with no rows the total shows 0.
        TextView t = root.findViewById(R.id.textView_total);
        t.setText("  נמצאו : " + counter);
        // With the all-months value the label shows only the year; otherwise it shows month/year
        // in whatever form the field holds, such as "05/2021" or "5/2021".
        if (filter_month.equals("30")) {
            txt_filter_date.setText("" + filter_year);
        } else {
            txt_filter_date.setText(filter_month + "/" + filter_year);
        }
    }

    /**
     * Chooses the next screen for the test in EnterPage.z_testid and announces it with a local
     * broadcast. A score of 0 sends activetest; any other score clears EnterPage.share_test and
     * sends sharetest.
     */
    void open_page_test() {
        Cursor res = db.select_sql("select   score,* from tbltest_new where testid = " + EnterPage.z_testid);
        int test_score = 0;
        // If several rows match, the last one's score wins. If no row matches, test_score stays 0
        // and the test is treated as active.
        while (res.moveToNext()) {
            test_score = Integer.parseInt(res.getString(0));
        }
        res.close();
        Intent intent = new Intent("message_subject_intent");
        if (test_score == 0) {
            intent.putExtra("what_screen", "activetest");
        } else {
            // Cleared before the broadcast goes out, so whatever handles sharetest already sees
            // the new value.
            EnterPage.share_test = false;
            intent.putExtra("what_screen", "sharetest");
        }
        // LocalBroadcastManager delivers the intent only to receivers in this process registered
        // for the message_subject_intent action.
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
    }

    /**
     * Fills the teacher dialog with one button per distinct teacher in the test table, sorted by
     * name. Button ids are 0, 1, 2 and so on, matching the positions in mylist_teacher_name. Each
     * click records the index, acts according to from_filter and closes the dialog.
     */
    void load_teacher() {

        int counter = 0;
        // A new list on every call keeps each index in step with the buttons built in this pass.
        mylist_teacher_name = new ArrayList<String>();

        RelativeLayout scrollViewLayout = (RelativeLayout) teacherDialog.findViewById(R.id.Layout_scroll_Teacher);

        if (scrollViewLayout != null)
            scrollViewLayout.removeAllViews();
        Cursor res = db.select_sql("select distinct teacher from tbltest_new order by teacher");
        counter = 0;
        while (res.moveToNext()) {
            tmp_Linear = new LinearLayout(this.getContext());
            tmp_Linear.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100 * 10);
            tparams.leftMargin = 0;
            // Rows are placed the same way as in load_class: with 190-pixel rows, the teacher at
            // index 2 starts at 380 pixels.
            tparams.topMargin = (metrics.heightPixels / 100 * 10) * counter;
            tmp_Linear.setLayoutParams(tparams);
            if (counter_color_1 == 1) {
                counter_color_1 = 2;
            } else {
                counter_color_1 = 1;
            }
            scrollViewLayout.addView(tmp_Linear);

            Button buttonLink = new Button(this.getContext());
            String stName = res.getString(0);
            buttonLink.setBackgroundColor(getResources().getColor(R.color.trans));
            buttonLink.setText(stName);
            mylist_teacher_name.add(stName);
            buttonLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.heightPixels / 100 * 3);
            buttonLink.setPadding(0, 0, 0, 0);
            // The row index serves as the id so the click handler can fetch the name from
            // mylist_teacher_name.
            buttonLink.setId(counter);
            Log.w("tag", "tag " + stName);
            buttonLink.setTextColor(Color.BLACK);
            RelativeLayout.LayoutParams lparam3 = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100 * 10);
            lparam3.leftMargin = 0;
            lparam3.topMargin = 0;
            buttonLink.setLayoutParams(lparam3);
            buttonLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // Stores the chosen index before branching, so both uses of the dialog can
                    // read it later.
                    z_teacher = view2.getId();
                    if (from_filter == 2) {
                        TextView tt = dtlDialog.findViewById(R.id.textViewteacher);
                        // Copies the name from the button's own text into the details dialog's
                        // teacher field.
                        tt.setText("" + ((Button) view2).getText());
                    }
                    if (from_filter == 1) {

                        // Maps the id back to the name and redraws the list for that teacher only.
                        // The month and year fields still limit which of that teacher's tests
                        // appear.
                        load_class(mylist_teacher_name.get(view2.getId()), "", "");
                    }
                    Log.w("tag", "tag" + view2.getId());
                    // Closes the dialog whatever the value of from_filter, so a choice made while
                    // the flag holds another value is simply dismissed.
                    teacherDialog.dismiss();
                }
            });
            tmp_Linear.addView(buttonLink);
            counter++;

        }
        res.close();
    }

    void close_fab() {

        // Uses the same action as open_page_test and differs only in the what_screen extra,
        // close_fab.
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "close_fab");
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance
        // is returned while the fragment stays alive.
        mViewModel = ViewModelProviders.of(this).get(TestListViewModel.class);

    }

}
