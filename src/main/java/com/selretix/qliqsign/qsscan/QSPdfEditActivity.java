/*
 * Opens the PDF whose path arrives in the launching intent, shows it in a page view with a
 * thumbnail strip, and lets the user place text, date, ink, check, circle, initial and signature
 * annotations, or placeholders that assign a field to another contact. Each tool button sets one
 * mode flag. Taps on blank page areas go to OnPDFBlankTapped, which chooses between a direct
 * annotation and a placeholder using that flag, fillSignType and the selected user. Taps on
 * existing annotations go to OnPDFAnnotTapped. Both bring the matching sub-toolbar to the front,
 * and colour, width and size choices pass to the view through static fields on Global. Done saves
 * the document and hands the path to the shared QliqSign instance, and the activity finishes only
 * when selectedArchivePath later delivers a non-null path.
 */
package com.selretix.qliqsign.qsscan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import com.selretix.qliqsign.QliqSign;
import com.selretix.qliqsign.QliqSignUser;
import com.selretix.qliqsign.R;
import com.selretix.qliqsign.qsscan.datepicker.WheelDayPicker;
import com.selretix.qliqsign.qsscan.datepicker.WheelMonthPicker;
import com.selretix.qliqsign.qsscan.datepicker.WheelYearPicker;
import com.selretix.qliqsign.qsscan.signature.SignatureViewActivity;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.util.PDFThumbView;
import com.radaee.view.PDFLayout;
import com.radaee.view.PDFViewThumb;
import com.radaee.view.VPage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class QSPdfEditActivity extends BaseActivity implements PDFLayoutView.PDFLayoutListener, View.OnClickListener, QliqSign.ArchivePathResponseListener {

    /**
     * Read from the "isExistingPDF" intent extra and passed unchanged to QliqSign.saveBlock when
     * Done is pressed; nothing else in this class reads it.
     */
    private boolean isExistingPDF = false;

    private TextView backBtn;
    private TextView doneBtn;

    private FrameLayout toolBarLayout;
    private RelativeLayout navigationBarLayout;
    private RelativeLayout editToolBar;
    private RelativeLayout textToolBar;
    private RelativeLayout drawToolBar;
    private RelativeLayout checkToolBar;
    private RelativeLayout circleToolBar;
    private RelativeLayout initialToolBar;
    private RelativeLayout signToolBar;
    private RelativeLayout dateToolBar;
    private RelativeLayout textToolBtn;
    private RelativeLayout drawToolBtn;
    private RelativeLayout checkToolBtn;
    private RelativeLayout circleToolBtn;
    private RelativeLayout initialToolBtn;
    private RelativeLayout signToolBtn;
    private RelativeLayout dateToolBtn;
    private RelativeLayout textDelBtn;
    private RelativeLayout textUpBtn;
    private RelativeLayout textDownBtn;
    private TextView textDoneBtn;
    private RelativeLayout drawNewBtn;
    private RelativeLayout drawDelBtn;
    private RelativeLayout drawUpBtn;
    private RelativeLayout drawDownBtn;
    private CircleView drawColorBtn;
    private TextView drawDoneBtn;
    private RelativeLayout checkDelBtn;
    private RelativeLayout checkUpBtn;
    private RelativeLayout checkDownBtn;
    private CircleView checkColorBtn;
    private TextView checkDoneBtn;
    private RelativeLayout circleDelBtn;
    private RelativeLayout circleUpBtn;
    private RelativeLayout circleDownBtn;
    private CircleView circleColorBtn;
    private TextView circleDoneBtn;
    private RelativeLayout initialDelBtn;
    private RelativeLayout initialUpBtn;
    private RelativeLayout initialDownBtn;
    private TextView initialDoneBtn;
    private RelativeLayout signDelBtn;
    private RelativeLayout signUpBtn;
    private RelativeLayout signDownBtn;
    private TextView signDoneBtn;
    private RelativeLayout dateDelBtn;
    private RelativeLayout dateUpBtn;
    private RelativeLayout dateDownBtn;
    private CircleView dateColorBtn;
    private TextView dateDoneBtn;
    private CircleView textColorBtn;
    private RelativeLayout drawThicknessBtn;

    private RelativeLayout colorItemsLayout;
    private CircleView blackColorBtn;
    private CircleView whiteColorBtn;
    private CircleView redColorBtn;
    private CircleView greenColorBtn;
    private CircleView blueColorBtn;
    private CircleView yellowColorBtn;

    private RelativeLayout thicknessItemsLayout;
    private TextView sizeBtn1;
    private TextView sizeBtn2;
    private TextView sizeBtn3;

    private RelativeLayout prevToolBtn;

    /**
     * The page view owns rendering and annotation editing; this activity only routes taps and
     * toolbar clicks to it, and it must be closed with PDFClose before the document it displays is
     * closed.
     */
    private PDFLayoutView m_view = null;
    private PDFThumbView m_thumbView = null;
    private Document m_doc = null;
    private boolean m_modified = false;
    /**
     * Decides whether onSaveInstanceState packs the document into the bundle. OpenTask sets it
     * from its constructor argument, which is false for a normal open, and onRestoreInstanceState
     * sets it to true after a restore.
     */
    private boolean need_save_doc = false;
    private MyPDFFontDel m_font_del = new MyPDFFontDel();
    /**
     * Static, so it is shared by every instance of this activity in the process; each open takes
     * the next value, giving a distinct cache file name such as temp00000000.dat for 0 and
     * temp0000001a.dat for 26.
     */
    private static int m_tmp_index;

    /**
     * Tool-mode flags, each set by its toolbar button, which clears the others. The date tool is
     * the one exception: it sets both m_bDate and m_bEditText, so a blank tap enters the text
     * branch and then uses m_bDate to choose a date box.
     */
    private boolean m_bEditText;
    private boolean m_bDraw;
    private boolean m_bCheck;
    private boolean m_bDate;
    private boolean m_bCircle;
    private boolean m_bInitial;
    private boolean m_bSign;
    private boolean m_bSel;

    private ImageView dragHandler;

    private RelativeLayout accessoryView;
    private EditText inputField;

    private InputMethodManager keyboardManager;

    private String pdfFilePath;

    /**
     * Used both to write dates into edit boxes and, in OnAnnotEditBox, to tell a date box from a
     * text box by whether its text parses. DateFormat.parse(String) needs only a leading match, so
     * text that merely begins with a date in this pattern is treated as a date.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");

    private WheelYearPicker yearPicker;
    private WheelMonthPicker monthPicker;
    private WheelDayPicker dayPicker;

    private LinearLayout datePickerLayout;
    private View activityRoot;

    /**
     * Request codes that onActivityResult uses to tell a returned initial from a returned
     * signature; both start the same SignatureViewActivity, with "type" 1 or 2.
     */
    private static final int REQUEST_INITIAL_ACTIVITY = 100;
    private static final int REQUEST_SIGNATURE_ACTIVITY = 101;
    /**
     * Minimum gap, in dp, between the root view height and the visible window frame for the global
     * layout listener to treat the soft keyboard as open.
     */
    private static final int KEYBOARD_VISIBLE_THRESHOLD_DP = 100;
    /**
     * Code of the annotation currently being created or edited, following the names in the inline
     * comments: 1 text, 2 ink, 3 check, 4 circle, 5 initial, 6 signature, 7 date, and 8 to 12 the
     * text, date, initial, signature and check placeholders. chooseColor, the size buttons and
     * onActivityResult branch on it.
     */
    int m_selAnnotType;

    /**
     * From the "fillSignType" extra. With 0 every tap places a real annotation. With 1 (self-sign)
     * real annotations are placed only while the selected user is the owner. With 2 every text,
     * date, check, initial and signature tap places a placeholder. Circles are placed directly in
     * every mode.
     */
    private int fillSignType;
    /**
     * Five user slots, one per sub-toolbar: 1 text, 2 date, 3 initial, 4 signature, 5 check. They
     * are looked up and shown only when fillSignType is above 0, so they stay null otherwise.
     */
    private LinearLayout userInfoView1;
    private LinearLayout userInfoView2;
    private LinearLayout userInfoView3;
    private LinearLayout userInfoView4;
    private LinearLayout userInfoView5;
    private CircleImageView userImgView1;
    private CircleImageView userImgView2;
    private CircleImageView userImgView3;
    private CircleImageView userImgView4;
    private CircleImageView userImgView5;
    private TextView userNameView1;
    private TextView userNameView2;
    private TextView userNameView3;
    private TextView userNameView4;
    private TextView userNameView5;

    /**
     * Built once in onCreate when fillSignType is above 0 and reused by every user slot;
     * selUserImgView and selUserNameView record which slot it should update when a row is picked.
     */
    AlertDialog userChooseDlg;

    /**
     * Backing list for the user chooser. For self-sign the owner is added first, and
     * UserListAdapter relies on that order when it labels row 0 with "(Me)".
     */
    private ArrayList<QliqSignUser> allContacts = new ArrayList<>();
    private QliqSignUser myUserInfo = null;
    private ArrayList<QliqSignUser> otherContacts = new ArrayList<>();
    private int avatarImgViewWidth;

    /**
     * User who receives new placeholders, and whose avatar and initials fill the user slots. It
     * stays null when fillSignType is 2 and no other contacts were passed, and addPlaceholderAnnot
     * then adds nothing.
     */
    private QliqSignUser selUserInfo = null;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Y of the edit box last opened or tapped, in view coordinates. The keyboard listener and
     * OnAnnotEditBox compare it with the view's visible height to decide how far to scroll.
     */
    float tempEditboxYPos;
    /**
     * How far the page view was scrolled up to keep the edit box above the keyboard or date
     * picker. Closing either one scrolls back by this amount and moves the drag handler down by
     * it.
     */
    int tempDistance;
    /**
     * Copy of tempDistance that the next drag MOVE subtracts once from its vertical delta and then
     * clears, so the handler is not moved twice by the same scroll.
     */
    int moveTempDistance;
    private int dragHandlerHeight;

    private Handler mHandler;

    // Keeps placeholder image targets reachable until the image loader calls back.
    private final ArrayList<Target> pendingTargets = new ArrayList<>();

    /**
     * Number of the owner's placeholders as counted by the view, and a 1-based position among them
     * shown as "index/count"; an index of 0 means none is selected.
     */
    int m_placeholderCount;
    int m_placeholderIndex;
    private TextView phCountLabel;
    private TextView phPrevBtn;
    private TextView phNextBtn;
    /**
     * Tap position saved when the signature activity is started, because the drawn bitmap only
     * arrives later in onActivityResult and is placed at this point.
     */
    private float m_signatureX;
    private float m_signatureY;
    /**
     * User slot that the chooser dialog updates when a row is picked; set in onClick just before
     * the dialog is shown.
     */
    private CircleImageView selUserImgView;
    private TextView selUserNameView;
    UserListAdapter userListAdapter;

    /**
     * Fixed at true, which makes onCreate register a text watcher that pushes every keystroke to
     * the view, not only the text present when Done is pressed.
     */
    private boolean isInteractiveText = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qspdf_edit);
        mHandler = new Handler();

        // Size, in pixels, of the avatar images in the user slots; the one-argument
        // loadAvatarImage uses it for both width and height.
        avatarImgViewWidth = (int) Utils.dpToPx(this, 34);

        Intent intent = getIntent();
        isExistingPDF = intent.getBooleanExtra("isExistingPDF", false);
        pdfFilePath = intent.getStringExtra("pdfFileName");

        fillSignType = intent.getIntExtra("fillSignType", 0);
        Bundle contactsBundle = intent.getBundleExtra("contacts");

        keyboardManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        backBtn = (TextView)findViewById(R.id.backBtn);
        doneBtn = (TextView)findViewById(R.id.doneBtn);
        backBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);

        toolBarLayout = (FrameLayout)findViewById(R.id.toolBarLayout);

        // The owner is required: its key is compared throughout to decide between real annotations
        // and placeholders. Without it the activity shows a message and finishes, and the return
        // skips all view setup.
        myUserInfo = contactsBundle.getParcelable("me");
        if(myUserInfo == null) {
            Toast.makeText(this, "The owner information is missing.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // A missing "others" list becomes an empty one, so the contact loops and size checks below
        // never see null.
        otherContacts = contactsBundle.getParcelableArrayList("others");
        if(otherContacts == null) {
            otherContacts = new ArrayList<>();
        }

        // Builds the chooser list and picks the initial user. Self-sign starts with the owner
        // selected; ask-signature starts with the first other contact, if any.
        if(fillSignType > 0) {
            if(fillSignType == 1) { // self-sign
                allContacts.add(myUserInfo);
                allContacts.addAll(otherContacts);
                selUserInfo = myUserInfo;
            } else if(fillSignType == 2) { // ask signature
                if(otherContacts.size() > 0) {
                    selUserInfo = otherContacts.get(0);
                    allContacts.addAll(otherContacts);
                }
            }

            userListAdapter = new UserListAdapter(this);
            ListView listView = new ListView(this);
            // Row position indexes allContacts directly, matching the adapter's getView. The slot
            // recorded in selUserImgView and selUserNameView gets the new avatar and initials,
            // with " (Me)" added when the picked user has the owner's key.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    selUserInfo = allContacts.get(i);

                    loadAvatarImage(selUserImgView);

                    if(myUserInfo.key.equals(selUserInfo.key)) {
                        selUserNameView.setText(selUserInfo.initials + " (Me)");
                    } else {
                        selUserNameView.setText(selUserInfo.initials);
                    }
                    userChooseDlg.dismiss();
                }
            });
            listView.setAdapter(userListAdapter);

            userChooseDlg = new AlertDialog.Builder(this)
                    .setTitle("Choose a user")
                    .setView(listView).create();
        }

        // Reset before setupNavigationToolBar reads them, so the placeholder bar stays hidden
        // until OpenTask counts the owner's placeholders after the document opens.
        m_placeholderCount = 0;
        m_placeholderIndex = 0;

        setupNavigationToolBar();
        setupMainEditToolBar();
        setupSubEditToolBars();
        setupColorToolBar();
        setupThicknessToolBar();

        // The sub-toolbars are stacked in one FrameLayout, and bringing one to the front is how
        // this class switches between them; the main edit bar starts on top.
        editToolBar.bringToFront();
        editToolBar.requestLayout();

        toolBarLayout.invalidate();

        m_view = (PDFLayoutView)findViewById(R.id.pdf_view);
        // Gives the view the owner's key, the same key later passed to getPlaceholderCount and
        // selectPlaceholder.
        m_view.setUserIdentifier(myUserInfo.key);
        m_view.setFocusableInTouchMode(true);
        m_view.setFocusable(true);

        m_thumbView = (PDFThumbView)findViewById(R.id.thumb_view);

        dragHandler = (ImageView)findViewById(R.id.dragHandler);
        // Handler size in pixels. OnAnnotEditBox and updateDragHandlerPosition subtract it from
        // the box position, so the handler sits up and to the left of the box corner.
        dragHandlerHeight = (int) Utils.dpToPx(this, 25);
        // Drags the open edit box by its handle, using raw screen coordinates. DOWN closes the
        // date picker and undoes its scroll, or hides the keyboard. Each MOVE shifts the handler
        // and the annotation by the change since the previous event. UP reports the last step with
        // the pointer position relative to the view top. Returning false never consumes the touch.
        dragHandler.setOnTouchListener(new View.OnTouchListener() {
            float tempX, tempY;
            float  disX, disY;
            RelativeLayout.LayoutParams layoutParams;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int x = (int)motionEvent.getRawX();
                int y = (int)motionEvent.getRawY();

                switch(motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        m_view.setIsHandlerDragging(true);
                        tempX = x; tempY = y;
                        // Closing the date picker here undoes the scroll that OnAnnotEditBox
                        // applied and moves the handler down by the same amount, so it stays over
                        // the box during the drag.
                        if(datePickerLayout.getVisibility() == View.VISIBLE) { // scroll back position
                            datePickerLayout.setVisibility(View.GONE);
                            m_thumbView.setVisibility(View.VISIBLE);

                            m_view.scrollBy(0, tempDistance * -1);

                            layoutParams = (RelativeLayout.LayoutParams)dragHandler.getLayoutParams();
                            layoutParams.topMargin = layoutParams.topMargin + tempDistance;
                            dragHandler.setLayoutParams(layoutParams);
                        } else {
                            keyboardManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                            accessoryView.setVisibility(View.GONE);
                            m_thumbView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        m_view.setIsHandlerDragging(false);
                        // tempX and tempY were moved along on every MOVE, so these deltas cover
                        // only the last step, not the whole drag.
                        disX = x - tempX;
                        disY = y - tempY;

                        layoutParams = (RelativeLayout.LayoutParams) dragHandler.getLayoutParams();
                        layoutParams.leftMargin = (int) (layoutParams.leftMargin + disX);
                        layoutParams.topMargin = (int) (layoutParams.topMargin + disY);
                        dragHandler.setLayoutParams(layoutParams);

                        Rect rc = new Rect();
                        m_view.getGlobalVisibleRect(rc);

                        // The y passed is made relative to the view by subtracting the view's top
                        // on screen; for example, a pointer at raw y 900 over a view whose top is
                        // at 150 reports 750.
                        m_view.movedEditAnnot(disX, disY, x, y - rc.top);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Incremental delta, after which the origin moves to the current point.
                        // For example, raw y 500 then 530 gives disY 30; with a pending
                        // moveTempDistance of 40 it becomes -10, and the pending value is cleared.
                        disX = x - tempX;
                        disY = y - tempY;
                        tempX = x; tempY = y;

                        if(moveTempDistance > 0) {
                            disY -= moveTempDistance;
                            moveTempDistance = 0;
                        }

                        layoutParams = (RelativeLayout.LayoutParams) dragHandler.getLayoutParams();
                        layoutParams.leftMargin = (int) (layoutParams.leftMargin + disX);
                        layoutParams.topMargin = (int) (layoutParams.topMargin + disY);
                        dragHandler.setLayoutParams(layoutParams);

                        m_view.movingEditAnnot(disX, disY);
                        break;
                }

                return false;
            }
        });

        accessoryView = (RelativeLayout)findViewById(R.id.accessoryView);
        inputField = (EditText)findViewById(R.id.editText);
        // The IME Done action commits the field's text as a text box (kind 1) with true as the
        // last argument; returning false leaves the action to the default handling as well.
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i == EditorInfo.IME_ACTION_DONE) {
                    m_view.setEditBoxText(inputField.getText().toString(), 1, true);
                }

                return false;
            }
        });

        if(isInteractiveText) {
            inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                    // Clears every pending message on mHandler, which is used only here, so during
                    // fast typing only the latest text is posted and each update replaces the
                    // previous one.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.post(() -> m_view.setEditBoxText(charSequence.toString(), 1, false));
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        datePickerLayout = (LinearLayout)findViewById(R.id.datePickerLayout);
        yearPicker = (WheelYearPicker)findViewById(R.id.yearWheelView);
        monthPicker = (WheelMonthPicker)findViewById(R.id.monthWheelView);
        dayPicker = (WheelDayPicker)findViewById(R.id.dayWheelView);

        // Each wheel listener rebuilds a Calendar from all three wheels, writes it back to the
        // wheels and pushes the formatted date to the date box (kind 2). Calendar is lenient, so a
        // day past the end of the month rolls into the next month, for example day 31 in a 30-day
        // month becomes day 1 of the following month, and updateDatePicker then shows that date.
        yearPicker.setOnYearSelectedListener(new WheelYearPicker.OnYearSelectedListener() {
            @Override
            public void onYearSelected(WheelYearPicker picker, int position, String year) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, yearPicker.getCurrentYear());
                c.set(Calendar.MONTH, monthPicker.getCurrentMonth());
                c.set(Calendar.DATE, dayPicker.getCurrentDay());

                updateDatePicker(c);
                m_view.setEditBoxText(dateFormatter.format(c.getTime()), 2, false);
            }
        });

        monthPicker.setOnMonthSelectedListener(new WheelMonthPicker.OnMonthSelectedListener() {
            @Override
            public void onMonthSelected(WheelMonthPicker picker, int position, String name) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, yearPicker.getCurrentYear());
                c.set(Calendar.MONTH, monthPicker.getCurrentMonth());
                c.set(Calendar.DATE, dayPicker.getCurrentDay());

                updateDatePicker(c);
                m_view.setEditBoxText(dateFormatter.format(c.getTime()), 2, false);
            }
        });

        dayPicker.setOnDaySelectedListener(new WheelDayPicker.OnDaySelectedListener() {
            @Override
            public void onDaySelected(WheelDayPicker picker, int position, String name) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, yearPicker.getCurrentYear());
                c.set(Calendar.MONTH, monthPicker.getCurrentMonth());
                c.set(Calendar.DATE, dayPicker.getCurrentDay());

                updateDatePicker(c);
                m_view.setEditBoxText(dateFormatter.format(c.getTime()), 2, false);
            }
        });

        // Starts the wheels at today's date, so a new date box offered before any edit shows
        // today.
        updateDatePicker(Calendar.getInstance());

        activityRoot = findViewById(R.id.activity_qspdf_edit);

        // Detects the soft keyboard from layout changes: it is treated as open when the root view
        // is taller than the visible window frame by more than the threshold. For example, a root
        // of 1920 px and a visible frame of 1100 px differ by 820, which exceeds 100 dp at common
        // densities. Only changes between open and closed are acted on.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect r = new Rect();
            private final int visibleThreshold = (int)Math.round(Utils.dpToPx(getApplicationContext(), KEYBOARD_VISIBLE_THRESHOLD_DP));
            private boolean wasOpend = false;

            @Override
            public void onGlobalLayout() {
                activityRoot.getWindowVisibleDisplayFrame(r);
                int heightDiff = activityRoot.getRootView().getHeight() - r.height();

                boolean isOpen = heightDiff > visibleThreshold;
                if(isOpen == wasOpend) {
                    return;
                }

                wasOpend = isOpen;
                if(isOpen) {
                    Rect rc = new Rect();
                    m_view.getGlobalVisibleRect(rc);

                    // Scrolls only when the box lies below the view's visible height, by the
                    // excess plus 10 px, and shifts the handler up to match. For example, a
                    // visible height of 900 and a box at 1000 give a scroll of 110.
                    if(tempEditboxYPos > rc.height()) {
                        tempDistance = (int) tempEditboxYPos - rc.height() + 10;
                        moveTempDistance = tempDistance;

                        m_view.scrollBy(0, tempDistance);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragHandler.getLayoutParams();
                        layoutParams.topMargin = layoutParams.topMargin - tempDistance;
                        dragHandler.setLayoutParams(layoutParams);
                    } else {
                        tempDistance = 0;
                    }
                } else {
                    // The keyboard closed: scroll back by the saved distance, move the handler
                    // down again, and clear the distance so a later close does not scroll twice.
                    m_view.scrollBy(0, tempDistance * -1);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)dragHandler.getLayoutParams();
                    layoutParams.topMargin = layoutParams.topMargin + tempDistance;
                    dragHandler.setLayoutParams(layoutParams);
                    tempDistance = 0;
                }
            }
        };

        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        m_doc = new Document();
        // Opens with an empty password. The return code goes to ProcessOpenResult below, which
        // loads pages on success or closes the document and finishes.
        int ret = m_doc.Open(pdfFilePath, "");

        // Gives this document its own cache file in the library's temp directory, using the static
        // counter so that instances do not share a name.
        m_doc.SetCache(String.format("%s/temp%08x.dat", Global.tmp_path, m_tmp_index));
        ++ m_tmp_index;

        m_doc.SetFontDel(m_font_del);
        ProcessOpenResult(ret);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The listener is removed with the call that matches the platform level, because the
        // name-corrected method exists only from Jelly Bean on.
        if(activityRoot != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activityRoot.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            } else {
                activityRoot.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            }
        }

        // The view is closed before the document it renders. m_doc is null here when onFail
        // already closed it or when onSaveInstanceState packed it into the bundle, and then
        // neither is closed again.
        if( m_doc != null ) {
            m_view.PDFClose();
            m_doc.Close();
            m_doc = null;
        }

        Global.RemoveTmp();

        QliqSign qliqSign = QliqSign.getInstance();
        // Clears the singleton's callback so it no longer points at this finished activity;
        // onResume sets it again for a live instance.
        qliqSign.setArchivePathResponseListener(null);
    }

    @Override
    public void onPDFPageDisplayed(Canvas canvas, VPage vpage) {

    }

    @Override
    public void onPDFPageRendered(int pageno) {
    }

    /**
     * Records that a page was edited; no method in this class reads the flag.
     */
    @Override
    public void OnPDFPageModified(int pageno) {
        m_modified = true;
    }

    @Override
    public void onPDFSearchFinished(boolean found) {

    }

    @Override
    public void onPDFCacheRendered(int page_no) {

    }

    @Override
    public void OnPDFZoomEnd() {

    }

    @Override
    public void OnPDFZoomStart() {

    }

    /**
     * Routes a tap on an empty page area by tool mode. A real annotation is placed when
     * fillSignType is 0, or when it is 1 and the owner is selected; otherwise a placeholder is
     * added with kind 1 text, 2 date, 3 initial, 4 signature or 5 check. Circles have no
     * placeholder form and are always placed directly.
     */
    @Override
    public void OnPDFBlankTapped(float x, float y) {
        if(m_bEditText) {
            if(fillSignType == 0 || (fillSignType == 1 && myUserInfo.key.equals(selUserInfo.key))) {
                // Saved so the keyboard listener can tell whether the new box will be hidden by
                // the keyboard and scroll it into view.
                tempEditboxYPos = y;

                if(m_bDate) {
                    m_selAnnotType = 7; // Annot_Type_DateEdit
                    showDateToolBar();

                    m_view.addAnnotDateText(x, y);
                } else {
                    m_selAnnotType = 1; // Annot_Type_TextEdit;
                    showTextToolBar();

                    m_view.addAnnotEditText(x, y);
                }
            } else {
                if(m_bDate) {
                    m_selAnnotType = 9; // Annot_Type_DatePlaceholder;
                    addPlaceholderAnnot(x, y, 2, R.drawable.date_icon);
                } else {
                    m_selAnnotType = 8; // Annot_Type_TextPlaceholder;
                    addPlaceholderAnnot(x, y, 1,R.drawable.text_icon);
                }
            }
        } else if(m_bCheck) {
            if(fillSignType == 0 || (fillSignType == 1 && myUserInfo.key.equals(selUserInfo.key))) {
                m_selAnnotType = 3;

                // makeFinalImage recycles the decoded icon and returns a recoloured copy, which is
                // recycled once the view has been given it.
                Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.check_icon);
                tempBitmap = makeFinalImage(tempBitmap, Global.checkColor);

                m_view.addAnnotCheck(x, y, tempBitmap);
                tempBitmap.recycle();

                showCheckToolBar();
            } else {
                m_selAnnotType = 12; // Annot_Type_CheckPlaceholder;
                addPlaceholderAnnot(x, y, 5, R.drawable.check_icon);
            }
        } else if(m_bCircle) {
            m_selAnnotType = 4;

            Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_icon);
            tempBitmap = makeFinalImage(tempBitmap, Global.circleColor);

            m_view.addAnnotCircle(x, y, tempBitmap);
            tempBitmap.recycle();

            showCircleToolBar();
        } else if(m_bInitial) {
            if(fillSignType == 0 || (fillSignType == 1 && myUserInfo.key.equals(selUserInfo.key))) {
                m_selAnnotType = 5;
                // Initials and signatures are drawn in another activity; the tap position is kept
                // for onActivityResult, and the sub-toolbar is shown now, before the drawing
                // returns.
                this.m_signatureX = x; this.m_signatureY = y;

                Intent intent = new Intent(this, SignatureViewActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, REQUEST_INITIAL_ACTIVITY);

                showInitialToolBar();
            } else {
                m_selAnnotType = 10; // Annot_Type_InitialPlaceholder;
                addPlaceholderAnnot(x, y, 3, R.drawable.signature_icon);
            }
        } else if(m_bSign) {
            if(fillSignType == 0 || (fillSignType == 1 && myUserInfo.key.equals(selUserInfo.key))) {
                m_selAnnotType = 6;
                this.m_signatureX = x; this.m_signatureY = y;

                Intent intent = new Intent(this, SignatureViewActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, REQUEST_SIGNATURE_ACTIVITY);

                showSignToolBar();
            } else {
                m_selAnnotType = 11; // Annot_Type_SignaturePlaceholder;
                addPlaceholderAnnot(x, y, 4, R.drawable.signature_icon);
            }
        }
    }

    /**
     * Does nothing when no user is selected. Otherwise it loads that user's avatar at 40x40, or
     * the default avatar when the URL is empty, and in the callback joins it with a 40x40 copy of
     * the icon and the user's initials into one bitmap that the view places at the tap point under
     * the user's key. If the load fails, onBitmapFailed runs instead and no placeholder is added.
     */
    private void addPlaceholderAnnot(float x, float y, final int type, final int resId) {
        if(selUserInfo == null) {
            return;
        }

        Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The target removes itself from the list that kept it reachable while the load
                // was pending. selUserInfo is read here, when the bitmap arrives, not when the tap
                // happened.
                pendingTargets.remove(this);
                Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), resId);
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(iconBitmap, 40, 40, false);

                Bitmap finalBitmap = createPlaceholderBitmap(scaleBitmap, bitmap, selUserInfo.initials);
                m_view.addPlaceholderAnnot(x, y, selUserInfo.key, finalBitmap, type);

                iconBitmap.recycle();
                scaleBitmap.recycle();
                finalBitmap.recycle();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pendingTargets.remove(this);
            }
        };
        pendingTargets.add(target);

        if(!TextUtils.isEmpty(selUserInfo.avatarUrl)) {
            Picasso.with(this)
                    .load(selUserInfo.avatarUrl)
                    .error(R.drawable.contact_default_avatar)
                    .resize(40, 40)
                    .into(target);
        } else {
            Picasso.with(this)
                    .load(R.drawable.contact_default_avatar)
                    .resize(40, 40)
                    .into(target);
        }
    }

    /**
     * Lays out a 40 px high strip: avatar at x 0, the 40 px icon at x 45, initials from x 88. The
     * width is the text width rounded to the nearest pixel plus 91, so 30.4 px of initials give
     * 121 px. yPos centres the text on y 20: ascent -22 and descent 6 give 20 + 8 = 28.
     */
    private Bitmap createPlaceholderBitmap(Bitmap iconBitmap, Bitmap avatar, String initials) {
        Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        myPaint.setTextSize(24);
        myPaint.setColor(Color.BLACK);

        float yPos = 20 - (myPaint.ascent() + myPaint.descent()) / 2 ;
        float fFontedit = myPaint.measureText(initials);

        Bitmap bitmap = Bitmap.createBitmap((int) (fFontedit + 0.5f) + 91, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(avatar, 0, 0, myPaint);
        canvas.drawBitmap(iconBitmap, 45, 0, myPaint);
        canvas.drawText(initials, 88, yPos, myPaint);

        return bitmap;
    }

    @Override
    public void OnPDFPageChanged(int pageno) {
        // Keeps the thumbnail strip on the page the main view now shows.
        m_thumbView.thumbGotoPage(pageno);
    }

    @Override
    public boolean OnPDFDoubleTapped(PDFLayout view, float x, float y) {
        // Returning false leaves double taps to the view's own handling.
        return false;
    }

    /**
     * A tapped annotation is identified by its popup subject string. Ink, check and circle load
     * their colour (and, for ink, width) into Global and the colour button. A placeholder owned by
     * the owner is swapped for a real annotation at the tap point, while one owned by another user
     * shows that user's initials in the matching slot. A call with both page and annot null means
     * a tap away from any annotation, and closes the open menus, keyboard, date picker and drag
     * handle.
     */
    @Override
    public void OnPDFAnnotTapped(VPage page, Page.Annotation annot, float x, float y) {
        if(page != null && annot != null) {
            String popup = annot.GetPopupSubject();

            if("draw".equals(popup)) {
                m_selAnnotType = 2;

                // The stored stroke width is divided by the view scale and rounded up, so the
                // thickness matches the 1, 2, 3 picker scale; for example, width 5 at scale 2
                // gives 2.5, which becomes 3.
                float inkwidth = (float) Math.ceil(annot.GetStrokeWidth() / m_view.getScale());

                Global.inkWidth = inkwidth;
                int color = annot.GetStrokeColor();
                Global.inkColor = color;
                drawColorBtn.setFillColor(color);
                showDrawToolBar();
            } else if("check".equals(popup)) {
                m_selAnnotType = 3;

                // Check and circle annotations keep their colour as a decimal integer in the popup
                // text; parseInt turns it back into an ARGB int.
                int color = Integer.parseInt(annot.GetPopupText());
                Global.checkColor = color;
                checkColorBtn.setFillColor(color);
                showCheckToolBar();
            } else if("circle".equals(popup)) {
                m_selAnnotType = 4;

                int color = Integer.parseInt(annot.GetPopupText());
                Global.circleColor = color;
                circleColorBtn.setFillColor(color);
                showCircleToolBar();
            } else if ("initial".equals(popup)) {
                m_selAnnotType = 5;
                showInitialToolBar();
            } else if ("signature".equals(popup)) {
                m_selAnnotType = 6;
                showSignToolBar();
            } else if ("edit_placeholder".equals(popup)) {
                m_selAnnotType = 8; // Annot_Type_TextPlaceholder
                String key = annot.GetPopupText();

                // The owner's own placeholder is removed and the count and index are each lowered
                // by one. updateNavigationToolBar clamps a negative index to 0, so count 3 and
                // index 0 become "0/2". A text box is then opened at the tap point in its place.
                if(myUserInfo.key.equals(key)) {
                    m_view.PDFRemoveAnnot();
                    --m_placeholderCount; --m_placeholderIndex;
                    updateNavigationToolBar();

                    tempEditboxYPos = y;
                    m_selAnnotType = 1; // Annot_Type_TextEdit;

                    m_view.addAnnotEditText(x, y);
                } else {
                    // For another user's placeholder, the text slot's name is set to the contact
                    // whose key matches; a key not found in otherContacts leaves the slot
                    // unchanged.
                    if(fillSignType > 0) {
                        for(int i = 0; i < otherContacts.size(); i ++) {
                            QliqSignUser user = otherContacts.get(i);
                            if(user.key.equals(key)) {
                                loadAvatarImage(userImgView1);
                                userNameView1.setText(user.initials);
                                break;
                            }
                        }
                    }
                }
                showTextToolBar();
            } else if ("date_placeholder".equals(popup)) {
                m_selAnnotType = 9; // Annot_Type_DatePlaceholder
                String key = annot.GetPopupText();

                if(myUserInfo.key.equals(key)) {
                    m_view.PDFRemoveAnnot();
                    --m_placeholderCount; --m_placeholderIndex;
                    updateNavigationToolBar();

                    tempEditboxYPos = y;
                    m_selAnnotType = 7; // Annot_Type_DateEdit;

                    m_view.addAnnotDateText(x, y);
                } else {
                    if(fillSignType > 0) {
                        for(int i = 0; i < otherContacts.size(); i ++) {
                            QliqSignUser user = otherContacts.get(i);
                            if(user.key.equals(key)) {
                                loadAvatarImage(userImgView2);
                                userNameView2.setText(user.initials);
                                break;
                            }
                        }
                    }
                }
                showDateToolBar();
            } else if ("sign_placeholder".equals(popup)) {
                m_selAnnotType = 11; // Annot_Type_SignaturePlaceholder
                String key = annot.GetPopupText();

                if(myUserInfo.key.equals(key)) {
                    m_view.PDFRemoveAnnot();
                    --m_placeholderCount; --m_placeholderIndex;
                    updateNavigationToolBar();

                    // m_selAnnotType is set to signature before the drawing activity starts, so
                    // onActivityResult does not remove a placeholder again, because it removes
                    // only while the type is 11.
                    m_selAnnotType = 6;
                    this.m_signatureX = x; this.m_signatureY = y;

                    Intent intent = new Intent(this, SignatureViewActivity.class);
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, REQUEST_SIGNATURE_ACTIVITY);
                } else {
                    if(fillSignType > 0) {
                        for(int i = 0; i < otherContacts.size(); i ++) {
                            QliqSignUser user = otherContacts.get(i);
                            if(user.key.equals(key)) {
                                loadAvatarImage(userImgView4);
                                userNameView4.setText(user.initials);
                                break;
                            }
                        }
                    }
                }
                showSignToolBar();
            } else if ("initial_placeholder".equals(popup)) {
                m_selAnnotType = 10; // Annot_Type_InitialPlaceholder
                String key = annot.GetPopupText();

                if(myUserInfo.key.equals(key)) {
                    m_view.PDFRemoveAnnot();
                    --m_placeholderCount; --m_placeholderIndex;
                    updateNavigationToolBar();

                    m_selAnnotType = 5;
                    this.m_signatureX = x; this.m_signatureY = y;

                    Intent intent = new Intent(this, SignatureViewActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, REQUEST_INITIAL_ACTIVITY);
                } else {
                    if(fillSignType > 0) {
                        for(int i = 0; i < otherContacts.size(); i ++) {
                            QliqSignUser user = otherContacts.get(i);
                            if(user.key.equals(key)) {
                                loadAvatarImage(userImgView3);
                                userNameView3.setText(user.initials);
                                break;
                            }
                        }
                    }
                }
                showInitialToolBar();
            } else if ("check_placeholder".equals(popup)) {
                m_selAnnotType = 12; // Annot_Type_CheckPlaceholder
                String key = annot.GetPopupText();

                if(myUserInfo.key.equals(key)) {
                    m_view.PDFRemoveAnnot();
                    --m_placeholderCount; --m_placeholderIndex;
                    updateNavigationToolBar();

                    m_selAnnotType = 3;

                    Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.check_icon);
                    tempBitmap = makeFinalImage(tempBitmap, Global.checkColor);

                    m_view.addAnnotCheck(x, y, tempBitmap);
                    tempBitmap.recycle();
                } else {
                    if(fillSignType > 0) {
                        for(int i = 0; i < otherContacts.size(); i ++) {
                            QliqSignUser user = otherContacts.get(i);
                            if(user.key.equals(key)) {
                                loadAvatarImage(userImgView5);
                                userNameView5.setText(user.initials);
                                break;
                            }
                        }
                    }
                }
                showCheckToolBar();
            }
        } else if(page == null && annot == null) {
            colorItemsLayout.setVisibility(View.GONE);
            thicknessItemsLayout.setVisibility(View.GONE);

            if(accessoryView.getVisibility() == View.VISIBLE) {
                keyboardManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                accessoryView.setVisibility(View.GONE);
                m_thumbView.setVisibility(View.VISIBLE);
            }

            if(datePickerLayout.getVisibility() == View.VISIBLE) {
                datePickerLayout.setVisibility(View.GONE);
                m_thumbView.setVisibility(View.VISIBLE);

                m_view.scrollBy(0, tempDistance * -1);
            }

            dragHandler.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnPDFOpenURI(String url) {

    }

    @Override
    public void OnPDFOpenJS(String js) {

    }

    @Override
    public void OnPDFOpenMovie(String path) {

    }

    @Override
    public void OnPDFOpenSound(int[] paras, String path) {

    }

    @Override
    public void OnPDFOpenAttachment(String path) {

    }

    @Override
    public void OnPDFOpen3D(String path) {

    }

    @Override
    public void OnPDFSelectEnd(String text) {

    }

    @Override
    public void OnPDFLongPressed(PDFLayout view, float x, float y) {

    }

    /**
     * The view calls this when it opens an edit box. A text that parses as a date selects the date
     * editor, otherwise the text editor, and value_type is taken as that box's colour. The drag
     * handle is placed relative to the current scroll, and the date picker or the keyboard is
     * shown in place of the thumbnails.
     */
    @Override
    public void OnAnnotEditBox(String text, int value_type, float x, float y) {
        Date date = null;
        try {
            date = dateFormatter.parse(text);
        } catch(ParseException e) {

        }

        tempEditboxYPos = y;
        dragHandler.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragHandler.getLayoutParams();
        // The box's y is turned into an on-screen margin by subtracting the scroll, then moved up
        // by the handle size; for example, y 800 with scroll 200 and a 75 px handle gives a top
        // margin of 525.
        layoutParams.topMargin = (int)y - m_view.getScrollY() - dragHandlerHeight;
        layoutParams.leftMargin = (int)x - dragHandlerHeight;
        dragHandler.setLayoutParams(layoutParams);

        if(date != null) {
            m_selAnnotType = 7; // Annot_Type_DateEdit
            showDateToolBar();

            Global.dateColor = value_type;
            dateColorBtn.setFillColor(value_type);

            Calendar c = Calendar.getInstance();
            c.setTime(date);

            updateDatePicker(c);
            yearPicker.setYear(c.get(Calendar.YEAR));

            Rect rc = new Rect();
            m_view.getGlobalVisibleRect(rc);

            datePickerLayout.setVisibility(View.VISIBLE);
            m_thumbView.setVisibility(View.GONE);

            // The date picker covers the bottom 150 dp of the view, so the box is scrolled above
            // it. For example, a visible height of 1000, 150 dp equal to 450 px and a box at 700
            // give 700 - 550 + 10 = 160 px of scroll.
            if(tempEditboxYPos > rc.height() - Utils.dpToPx(getApplicationContext(), 150)) {
                tempDistance = (int) (tempEditboxYPos - (rc.height() - Utils.dpToPx(getApplicationContext(), 150))) + 10;
                moveTempDistance = tempDistance;

                m_view.scrollBy(0, tempDistance);

                layoutParams = (RelativeLayout.LayoutParams) dragHandler.getLayoutParams();
                layoutParams.topMargin = layoutParams.topMargin - tempDistance;
                dragHandler.setLayoutParams(layoutParams);
            } else {
                tempDistance = 0;
            }
        } else {
            m_selAnnotType = 1; // Annot_Type_TextEdit
            showTextToolBar();

            Global.textColor = value_type;
            textColorBtn.setFillColor(value_type);

            accessoryView.setVisibility(View.VISIBLE);
            // setText fires the text watcher registered in onCreate, so the same text is also
            // posted back to the view once; the cursor is then placed after the last character.
            inputField.setText(text);
            inputField.requestFocus();
            inputField.setSelection(text.length(), text.length());

            keyboardManager.showSoftInput(inputField, 0);
            m_thumbView.setVisibility(View.GONE);
       }
    }

    /**
     * Callback from QliqSign after Done. A null path leaves the activity open; any other path
     * becomes the new file path, is returned under "pdfFileName" with RESULT_OK, and ends the
     * activity.
     */
    @Override
    public void selectedArchivePath(String path) {
        if (path != null) {
            pdfFilePath = path;

            Intent intent = new Intent();
            intent.putExtra("pdfFileName", pdfFilePath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Recolors every non-transparent pixel with the given color, keeping its alpha.
     * The source bitmap is recycled.
     */
    public Bitmap makeFinalImage(Bitmap bitmap, int animationColor) {
        int dim[] = new int[bitmap.getHeight() * bitmap.getWidth()];
        int i, alpha;

        bitmap.getPixels(dim, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Only the RGB channels are replaced and each pixel's alpha is kept, so anti-aliased edges
        // keep their softness; for example, 0x80FF0000 recoloured with blue becomes 0x800000FF,
        // and fully transparent pixels stay untouched.
        for( i=0; i<dim.length; i++ ) {
            alpha = Color.alpha( dim[i] );

            if( alpha != 0 ) {
                dim[i] = Color.argb( alpha, Color.red( animationColor ), Color.green( animationColor ), Color.blue( animationColor ) );
            }
        }

        Bitmap img = Bitmap.createBitmap(dim, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.recycle();

        return img;
    }

    /**
     * Only a RESULT_OK return is handled; a cancelled drawing leaves any placeholder and the
     * toolbar as they were. The drawn bitmap is read from the shared QliqSign instance, placed at
     * the tap position saved earlier, and recycled after the view has been given it.
     */
    @Override
    protected void onActivityResult( int request_code, int result_code, Intent data )
    {
        if(result_code == RESULT_OK) {
            if(request_code == REQUEST_INITIAL_ACTIVITY) {
                // A type of 10 means the drawing replaces an initial placeholder, so that
                // placeholder is removed and the navigation counters are lowered by one first.
                if(m_selAnnotType == 10) { // Annot_Type_InitialPlaceholder
                    m_view.PDFRemoveAnnot();
                    --m_placeholderCount; --m_placeholderIndex;
                    updateNavigationToolBar();
                }

                m_selAnnotType = 5;

                QliqSign qliqSign = QliqSign.getInstance();
                Bitmap tempBitmap = qliqSign.tempSignature;

                m_view.addAnnotInitial(m_signatureX, m_signatureY, tempBitmap);
                tempBitmap.recycle();
            } else if(request_code == REQUEST_SIGNATURE_ACTIVITY) {
                if(m_selAnnotType == 11) { // Annot_Type_SignaturePlaceholder
                    m_view.PDFRemoveAnnot();
                    --m_placeholderCount; --m_placeholderIndex;
                    updateNavigationToolBar();
                }

                m_selAnnotType = 6;

                QliqSign qliqSign = QliqSign.getInstance();
                Bitmap tempBitmap = qliqSign.tempSignature;

                m_view.addAnnotSignature(m_signatureX, m_signatureY, tempBitmap);
                tempBitmap.recycle();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back asks for confirmation and, on OK, finishes with RESULT_CANCELED without saving.
        // Done saves the document and passes its path to QliqSign.saveBlock, whose result comes
        // back through selectedArchivePath.
        if(v == backBtn) {
            AlertDialog.Builder ad = new AlertDialog.Builder(QSPdfEditActivity.this);
            ad.setTitle("Warning" );
            ad.setMessage("Are you sure?\nYou will lose all your edits.");

            ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int id ) {
                    dialog.dismiss();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } );

            ad.setNegativeButton( "Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick( DialogInterface dialog, int id )
                {
                    dialog.dismiss();
                }
            } );

            ad.show();
        } else if(v == doneBtn) {
            m_doc.Save();
            QliqSign qliqSign = QliqSign.getInstance();
            qliqSign.saveBlock(this, pdfFilePath, isExistingPDF);
        } else if(v == textToolBtn) {
            // Pressing the active tool again turns its mode off and clears the button highlight.
            // Otherwise the tool becomes the only active mode, its button is highlighted, its
            // colour is reset to blue, its sub-toolbar is shown, and its user slot shows the
            // selected user.
            if(m_bEditText) {
                m_bEditText = false;

                if(prevToolBtn != null) prevToolBtn.setBackgroundColor(Color.TRANSPARENT);
                prevToolBtn = null;
            } else {
                m_selAnnotType = 1; /* Annot_Type_TextEdit */

                m_bEditText = true;
                m_bDraw = false;
                m_bDate = false;
                m_bCheck = false;
                m_bCircle = false;
                m_bInitial = false;
                m_bSign = false;

                if(prevToolBtn != null) prevToolBtn.setBackgroundColor(Color.TRANSPARENT);
                textToolBtn.setBackgroundColor(Color.parseColor("#d3d3d3"));
                prevToolBtn = textToolBtn;

                Global.textColor = Color.BLUE;
                textColorBtn.setFillColor(Global.textColor);

                showTextToolBar();

                if(selUserInfo != null) {
                    loadAvatarImage(userImgView1);

                    if(fillSignType == 1 && myUserInfo.key.equals(selUserInfo.key)) {
                        userNameView1.setText(selUserInfo.initials + " (Me)");
                    } else {
                        userNameView1.setText(selUserInfo.initials);
                    }
                }
            }
        } else if(v == drawToolBtn) {
            if(m_bDraw) {
                m_bDraw = false;

                if(prevToolBtn != null) prevToolBtn.setBackgroundColor(Color.TRANSPARENT);
                prevToolBtn = null;

                // PDFSetInk receives 0 when ink mode starts and 2 when it ends, here and from the
                // Done button.
                m_view.PDFSetInk(2);
            } else {
                m_selAnnotType = 2; /* Annot_Type_Ink */

                m_bDraw = true;
                m_bEditText = false;
                m_bDate = false;
                m_bCheck = false;
                m_bCircle = false;
                m_bInitial = false;
                m_bSign = false;

                if(prevToolBtn != null) prevToolBtn.setBackgroundColor(Color.TRANSPARENT);
                drawToolBtn.setBackgroundColor(Color.parseColor("#d3d3d3"));
                prevToolBtn = drawToolBtn;

                // Starting ink mode resets the width to 2.0 and the colour to blue, matching the
                // middle thickness button highlighted at setup.
                Global.inkWidth = 2.0f;

                Global.inkColor = Color.BLUE;
                drawColorBtn.setFillColor(Global.inkColor);

                m_view.PDFSetInk(0);

                showDrawToolBar();
            }
        } else if(v == checkToolBtn) {
            if(m_bCheck) {
                m_bCheck = false;

                if(prevToolBtn != null) prevToolBtn.setBackgroundColor(Color.TRANSPARENT);
                prevToolBtn = null;
            } else {
                m_selAnnotType = 3; /* Annot_Type_Check */

                m_bCheck = true;
                m_bEditText = false;
                m_bDraw = false;
                m_bDate = false;
                m_bCircle = false;
                m_bInitial = false;
                m_bSign = false;

                if(prevToolBtn != null) prevToolBtn.setBackgroundColor(Color.TRANSPARENT);
                checkToolBtn.setBackgroundColor(Color.parseColor("#d3d3d3"));
                prevToolBtn = checkToolBtn;

                Global.checkColor = Color.BLUE;
                checkColorBtn.setFillColor(Global.checkColor);

                if(selUserInfo != null) {
                    loadAvatarImage(userImgView5);

                    if(fillSignType == 1 && myUserInfo.key.equals(selUserInfo.key)) {
                        userNameView5.setText(selUserInfo.initials + " (Me)");
                    } else {
                        userNameView5.setText(selUserInfo.initials);
                    }
                }

                showCheckToolBar();
            }
        } else if(v == circleToolBtn) {
            if(m_bCircle) {
                m_bCircle = false;

                if(prevToolBtn != null) prevToolBtn.setBackgroundColor(Color.TRANSPARENT);
                prevToolBtn = null;
            } else {
                m_selAnnotType = 4; /* Annot_Type_Circle */

                m_bCircle = true;
                m_bEditText = false;
                m_bDraw = false;
                m_bDate = false;
                m_bCheck = false;
                m_bInitial = false;
                m_bSign = false;

                if(prevToolBtn != null) prevToolBtn.setBackgroundColor(Color.TRANSPARENT);
                circleToolBtn.setBackgroundColor(Color.parseColor("#d3d3d3"));
                prevToolBtn = circleToolBtn;

                Global.circleColor = Color.BLUE;
                circleColorBtn.setFillColor(Global.circleColor);

                showCircleToolBar();
            }
        } else if(v == initialToolBtn) {
            if(m_bInitial) {
                m_bInitial = false;

                if(prevToolBtn != null) prevToolBtn.setBackgroundColor(Color.TRANSPARENT);
                prevToolBtn = null;
            } else {
                m_selAnnotType = 5; /* Annot_Type_Initial */

                m_bInitial = true;
                m_bEditText = false;
                m_bDraw = false;
                m_bDate = false;
                m_bCheck = false;
                m_bCircle = false;
                m_bSign = false;

                if(prevToolBtn != null) prevToolBtn.setBackgroundColor(Color.TRANSPARENT);
                initialToolBtn.setBackgroundColor(Color.parseColor("#d3d3d3"));
                prevToolBtn = initialToolBtn;

                if(selUserInfo != null) {
                    loadAvatarImage(userImgView3);

                    if(fillSignType == 1 && myUserInfo.key.equals(selUserInfo.key)) {
                        userNameView3.setText(selUserInfo.initials + " (Me)");
                    } else {
                        userNameView3.setText(selUserInfo.initials);
                    }
                }

                showInitialToolBar();
            }
        } else if(v == signToolBtn) {
            if(m_bSign) {
                m_bSign = false;

                if(prevToolBtn != null) prevToolBtn.setBackgroundColor(Color.TRANSPARENT);
                prevToolBtn = null;
            } else {
                m_selAnnotType = 6; /* Annot_Type_Signature */

                m_bSign = true;
                m_bEditText = false;
                m_bDraw = false;
                m_bDate = false;
                m_bCheck = false;
                m_bCircle = false;
                m_bInitial = false;

                if(prevToolBtn != null) prevToolBtn.setBackgroundColor(Color.TRANSPARENT);
                signToolBtn.setBackgroundColor(Color.parseColor("#d3d3d3"));
                prevToolBtn = signToolBtn;

                if(selUserInfo != null) {
                    loadAvatarImage(userImgView4);

                    if(fillSignType == 1 && myUserInfo.key.equals(selUserInfo.key)) {
                        userNameView4.setText(selUserInfo.initials + " (Me)");
                    } else {
                        userNameView4.setText(selUserInfo.initials);
                    }
                }

                showSignToolBar();
            }
        } else if(v == dateToolBtn) {
            // Date mode set m_bEditText as well, so turning it off clears both flags; otherwise
            // blank taps would still create text boxes.
            if(m_bDate) {
                m_bDate = false;
                m_bEditText = false;

                if(prevToolBtn != null) prevToolBtn.setBackgroundColor(Color.TRANSPARENT);
                prevToolBtn = null;
            } else {
                m_selAnnotType = 7; /* Annot_Type_DateEdit */

                m_bDate = true;
                m_bEditText = true;
                m_bDraw = false;
                m_bCheck = false;
                m_bCircle = false;
                m_bInitial = false;
                m_bSign = false;

                if(prevToolBtn != null) prevToolBtn.setBackgroundColor(Color.TRANSPARENT);
                dateToolBtn.setBackgroundColor(Color.parseColor("#d3d3d3"));
                prevToolBtn = dateToolBtn;

                Global.dateColor = Color.BLUE;
                dateColorBtn.setFillColor(Global.dateColor);

                if(selUserInfo != null) {
                    loadAvatarImage(userImgView2);

                    if(fillSignType == 1 && myUserInfo.key.equals(selUserInfo.key)) {
                        userNameView2.setText(selUserInfo.initials + " (Me)");
                    } else {
                        userNameView2.setText(selUserInfo.initials);
                    }
                }

                showDateToolBar();
            }
        } else if(v == textDelBtn) {
            m_view.PDFRemoveAnnot();

            showMainEditToolBar();

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == textUpBtn) {
            if(m_selAnnotType == 1) {
                m_view.sizeUpAnnotEditText(1);
            }

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == textDownBtn) {
            if(m_selAnnotType == 1) {
                m_view.sizeDownAnnotEditText(1);
            }

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == textColorBtn) {
            showColorToolBar();
        } else if(v == textDoneBtn) {
            // For a text box, empty input deletes the annotation and any other text is committed
            // as the box's content. Any other selection is just ended. The font size and text
            // colour then return to their defaults for the next box.
            if(m_selAnnotType == 1) {
                if(inputField.getText().toString().length() == 0) {
                    m_view.PDFRemoveAnnot();
                } else {
                    m_view.setEditBoxText(inputField.getText().toString(), 1, true);
                }
            } else {
                m_view.PDFEndAnnot();
            }
            m_view.initTextFontSize();

            Global.textColor = Color.BLUE;

            colorItemsLayout.setVisibility(View.GONE);
            showMainEditToolBar();
        } else if(v == drawNewBtn) {
            m_selAnnotType = 2; /* Annot_Type_Ink */

            m_bDraw = true;
            m_bEditText = false;
            m_bDate = false;
            m_bCheck = false;
            m_bCircle = false;
            m_bInitial = false;
            m_bSign = false;

            m_view.PDFSetInk(0);
        } else if(v == drawDelBtn) {
            m_view.PDFRemoveAnnot();

            showMainEditToolBar();

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == drawUpBtn) {
            m_view.sizeUpAnnotDraw();

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == drawDownBtn) {
            m_view.sizeDownAnnotDraw();

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == drawColorBtn) {
            showColorToolBar();
        } else if(v == drawThicknessBtn) {
            showThicknessToolBar();
        } else if(v == drawDoneBtn) {
            m_view.PDFSetInk(2);
            m_view.PDFEndAnnot();

            showMainEditToolBar();

            Global.inkColor = Color.BLUE;
            Global.inkWidth = 2.0f;

            colorItemsLayout.setVisibility(View.GONE);
            thicknessItemsLayout.setVisibility(View.GONE);
        } else if(v == checkDelBtn) {
            m_view.PDFRemoveAnnot();

            showMainEditToolBar();

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == checkUpBtn) {
            // Only the check annotation type is resized here; the view receives fixed arguments,
            // 80 for up and 20 for down, each with 5.0.
            if(m_selAnnotType == 3) {
                m_view.sizeUpAnnotCheck(80, 5.0f);
            }

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == checkDownBtn) {
            if(m_selAnnotType == 3) {
                m_view.sizeDownAnnotCheck(20, 5.0f);
            }

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == checkColorBtn) {
            showColorToolBar();
        } else if(v == checkDoneBtn) {
            m_view.PDFEndAnnot();
            m_view.initCheckWdith();

            showMainEditToolBar();

            Global.checkColor = Color.BLUE;

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == circleDelBtn) {
            m_view.PDFRemoveAnnot();

            showMainEditToolBar();

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == circleUpBtn) {
            m_view.sizeUpAnnotCircle(80, 5.0f);

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == circleDownBtn) {
            m_view.sizeDownAnnotCircle(20, 5.0f);

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == circleColorBtn) {
            showColorToolBar();
        } else if(v == circleDoneBtn) {
            m_view.PDFEndAnnot();
            m_view.initCircleWdith();

            showMainEditToolBar();

            Global.circleColor = Color.BLUE;

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == initialDelBtn) {
            m_view.PDFRemoveAnnot();

            showMainEditToolBar();
        } else if(v == initialUpBtn) {
            if(m_selAnnotType == 5) {
                m_view.sizeUpAnnotSignature(1);
            }
        } else if(v == initialDownBtn) {
            if(m_selAnnotType == 5) {
                m_view.sizeDownAnnotSignature(1);
            }
        } else if(v == initialDoneBtn) {
            m_view.PDFEndAnnot();
            m_view.initInitialWidthHeight();

            showMainEditToolBar();
        } else if(v == signDelBtn) {
            m_view.PDFRemoveAnnot();

            showMainEditToolBar();
        } else if(v == signUpBtn) {
            if(m_selAnnotType == 6) {
                m_view.sizeUpAnnotSignature(2);
            }
        } else if(v == signDownBtn) {
            if(m_selAnnotType == 6) {
                m_view.sizeDownAnnotSignature(2);
            }
        } else if(v == signDoneBtn) {
            m_view.PDFEndAnnot();
            m_view.initSignWidthHeight();

            showMainEditToolBar();
        } else if(v == dateDelBtn) {
            m_view.PDFRemoveAnnot();

            showMainEditToolBar();

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == dateUpBtn) {
            m_view.sizeUpAnnotEditText(2);

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == dateDownBtn) {
            m_view.sizeDownAnnotEditText(2);

            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == dateColorBtn) {
            showColorToolBar();
        } else if(v == dateDoneBtn) {
            m_view.PDFEndAnnot();
            m_view.initDateFontSize();

            colorItemsLayout.setVisibility(View.GONE);

            showMainEditToolBar();
        } else if(v == blackColorBtn) {
            chooseColor(Color.BLACK);
            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == whiteColorBtn) {
            chooseColor(Color.WHITE);
            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == redColorBtn) {
            chooseColor(Color.RED);
            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == greenColorBtn) {
            chooseColor(Color.GREEN);
            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == blueColorBtn) {
            chooseColor(Color.BLUE);
            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == yellowColorBtn) {
            chooseColor(Color.YELLOW);
            colorItemsLayout.setVisibility(View.GONE);
        } else if(v == sizeBtn1) {
            sizeBtn1.setBackgroundColor(0xffd3d3d3);
            sizeBtn2.setBackgroundColor(Color.WHITE);
            sizeBtn3.setBackgroundColor(Color.WHITE);

            Global.inkWidth = 1.0f;

            thicknessItemsLayout.setVisibility(View.GONE);
            m_view.setDrawThickness();
        } else if(v == sizeBtn2) {
            sizeBtn1.setBackgroundColor(Color.WHITE);
            sizeBtn2.setBackgroundColor(0xffd3d3d3);
            sizeBtn3.setBackgroundColor(Color.WHITE);

            Global.inkWidth = 2.0f;

            thicknessItemsLayout.setVisibility(View.GONE);
            m_view.setDrawThickness();
        } else if(v == sizeBtn3) {
            sizeBtn1.setBackgroundColor(Color.WHITE);
            sizeBtn2.setBackgroundColor(Color.WHITE);
            sizeBtn3.setBackgroundColor(0xffd3d3d3);

            Global.inkWidth = 3.0f;

            thicknessItemsLayout.setVisibility(View.GONE);
            m_view.setDrawThickness();
        } else if(v == userInfoView1) {
            selUserImgView = userImgView1; selUserNameView = userNameView1;
            userChooseDlg.show();
        } else if(v == userInfoView2) {
            selUserImgView = userImgView2; selUserNameView = userNameView2;
            userChooseDlg.show();
        } else if(v == userInfoView3) {
            selUserImgView = userImgView3; selUserNameView = userNameView3;
            userChooseDlg.show();
        } else if(v == userInfoView4) {
            selUserImgView = userImgView4; selUserNameView = userNameView4;
            userChooseDlg.show();
        } else if(v == userInfoView5) {
            selUserImgView = userImgView5; selUserNameView = userNameView5;
            userChooseDlg.show();
        } else if(v == phPrevBtn) {
            m_view.PDFEndAnnot();

            // The index stays within 0..count because each button hides itself at its end. The
            // open annotation is ended before the selection moves. The label counts from 1, so
            // index n selects the view's placeholder n - 1, and 0 selects none.
            --m_placeholderIndex;
            m_view.selectPlaceholder(myUserInfo.key, m_placeholderIndex - 1);

            phCountLabel.setText(m_placeholderIndex + "/" + m_placeholderCount);
            if(m_placeholderIndex == 0) {
                phPrevBtn.setVisibility(View.INVISIBLE);
            }
            phNextBtn.setVisibility(View.VISIBLE);
        } else if(v == phNextBtn) {
            // Moves to the next of the owner's placeholders. For example, count 3 and index 2
            // become index 3, which selects the view's placeholder 2, shows "3/3" and hides Next.
            m_view.PDFEndAnnot();

            ++m_placeholderIndex;
            m_view.selectPlaceholder(myUserInfo.key, m_placeholderIndex - 1);

            phCountLabel.setText(m_placeholderIndex + "/" + m_placeholderCount);
            if(m_placeholderIndex == m_placeholderCount) {
                phNextBtn.setVisibility(View.INVISIBLE);
            }
            phPrevBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The view's scroll position is always saved. The document goes into the bundle only when
     * need_save_doc is set, and m_doc is then cleared so onDestroy does not close a document that
     * the bundle now holds.
     */
    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        m_view.BundleSavePos( outState );

        if( need_save_doc )
        {
            if( m_doc != null )
            {
                Document.BundleSave( outState, m_doc );
                m_doc = null; //avoid double close.
            }
        }
    }

    /**
     * Rebuilds the document only when none is open, reopening the view and the thumbnail strip on
     * it and marking it to be bundled again on the next save.
     */
    @Override
    public void onRestoreInstanceState( Bundle state )
    {
        super.onRestoreInstanceState( state );
        if( m_doc == null )
        {
            m_doc = Document.BundleRestore( state );
            m_view.PDFOpen( m_doc, this );

            m_thumbView.thumbOpen( m_view.PDFGetDoc(), new PDFViewThumb.PDFThumbListener() {
                @Override
                public void OnPageClicked( int pageno )
                {
                    m_view.PDFGotoPage( pageno );
                }
            }, false);

            need_save_doc = true;
        }
        m_view.BundleRestorePos( state );
    }

    /**
     * Registers for the archive path callback every time the activity resumes, matching the reset
     * in onDestroy. If the field was cleared by a save, the document is taken back from the view.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        QliqSign qliqSign = QliqSign.getInstance();
        qliqSign.setArchivePathResponseListener(this);

        if( m_doc == null )
        {
            m_doc = m_view.PDFGetDoc();
        }
    }

    /**
     * Loads the opened document's page sizes on a worker thread, then opens the view and
     * thumbnails on the UI thread. A progress dialog is shown only if loading takes more than one
     * second.
     */
    class OpenTask extends AsyncTask<Void, Integer, Integer>
    {
        private boolean need_save;
        private ProgressDialog dlg;
        private Handler handler;
        private Runnable runable;

        OpenTask( boolean _need_save )
        {
            need_save = _need_save;
        }

        protected void onPreExecute()
        {
            handler = new Handler();
            runable = new Runnable()
            {
                public void run()
                {
                    dlg = ProgressDialog.show( QSPdfEditActivity.this, "Please wait", "Loading PDF file...", true );
                }
            };
            // The dialog is scheduled, not shown at once, so quick loads never show it;
            // onPostExecute cancels the pending runnable when the dialog was not yet shown.
            handler.postDelayed( runable,  1000 );
        }

        protected Integer doInBackground( Void ... urls )
        {
            // Runs on the worker thread; it touches every page's size before the view opens, and
            // the result is not used.
            m_doc.GetPagesMaxSize();
            return null;
        }

        protected void onPostExecute( Integer result )
        {
            m_view.PDFOpen( m_doc, QSPdfEditActivity.this );
            m_thumbView.thumbOpen( m_view.PDFGetDoc(), new PDFViewThumb.PDFThumbListener() {
                @Override
                public void OnPageClicked( int pageno )
                {
                    m_view.PDFGotoPage( pageno );
                }
            }, false);
            // The flag given to the constructor decides whether later instance-state saves bundle
            // this document.
            need_save_doc = need_save;
            if( dlg != null )
            {
                dlg.dismiss();
            }
            else
            {
                handler.removeCallbacks( runable );
            }

            // Placeholders are counted for the owner only when fillSignType is 0 or 1. With 2 the
            // owner fills nothing, so the navigation bar stays hidden.
            if(fillSignType < 2) {
                m_placeholderCount = m_view.getPlaceholderCount(myUserInfo.key);
                if(m_placeholderCount > 0) {
                    navigationBarLayout.setVisibility(View.VISIBLE);
                    phCountLabel.setText(m_placeholderIndex + "/" + m_placeholderCount);

                    if (m_placeholderIndex == 0) {
                        phPrevBtn.setVisibility(View.INVISIBLE);
                    } else if (m_placeholderIndex > 0 && m_placeholderIndex < m_placeholderCount) {
                        phPrevBtn.setVisibility(View.VISIBLE);
                        phNextBtn.setVisibility(View.VISIBLE);
                    } else if (m_placeholderIndex == m_placeholderCount) {
                        phNextBtn.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Maps the document's open code to a result: 0 starts loading the pages, and each known
     * negative code or any other value closes the document and finishes with its message.
     */
    private void ProcessOpenResult(int ret)
    {
        switch( ret )
        {
            case 0:
                new OpenTask(false).execute();
                break;
            case -1:
                onFail("Open Failed: Invalid Password");
                break;
            case -2:
                onFail("Open Failed: Unknown Encryption");
                break;
            case -3:
                onFail("Open Failed: Damaged or Invalid PDF file");
                break;
            case -10:
                onFail("Open Failed: Access denied or Invalid path");
                break;
            default:
                onFail("Open Failed: Unknown Error");
                break;
        }
    }

    /**
     * Closes and clears the document before finishing, so onDestroy skips its own close.
     */
    private void onFail(String str) {
        m_doc.Close();
        m_doc = null;

        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Looks up the placeholder navigation bar and wires its buttons. onCreate resets the count to
     * 0 just before calling this, so the visibility branch below does not run then; OpenTask sets
     * it up later.
     */
    private void setupNavigationToolBar() {
        navigationBarLayout = (RelativeLayout)findViewById(R.id.navigationBarLayout);
        phCountLabel = (TextView)findViewById(R.id.phCountLabel);
        phPrevBtn = (TextView)findViewById(R.id.prevPhBtn);
        phNextBtn = (TextView)findViewById(R.id.nextPhBtn);

        phPrevBtn.setOnClickListener(this);
        phNextBtn.setOnClickListener(this);

        if(m_placeholderCount > 0) {
            navigationBarLayout.setVisibility(View.VISIBLE);
            phCountLabel.setText(m_placeholderIndex + "/" + m_placeholderCount);

            if (m_placeholderIndex == 0) {
                phPrevBtn.setVisibility(View.INVISIBLE);
            } else if (m_placeholderIndex > 0 && m_placeholderIndex < m_placeholderCount) {
                phPrevBtn.setVisibility(View.VISIBLE);
                phNextBtn.setVisibility(View.VISIBLE);
            } else if (m_placeholderIndex == m_placeholderCount) {
                phNextBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Refreshes the bar after a placeholder is removed. A count of 0 hides it; a negative index is
     * clamped to 0; Previous is hidden at index 0 and Next at the last index.
     */
    private void updateNavigationToolBar() {
        if(m_placeholderCount == 0) {
            navigationBarLayout.setVisibility(View.GONE);
        } else {
            if(m_placeholderIndex < 0) {
                m_placeholderIndex = 0;
            }

            phCountLabel.setText(m_placeholderIndex + "/" + m_placeholderCount);
            if (m_placeholderIndex == 0) {
                phPrevBtn.setVisibility(View.INVISIBLE);
            } else if (m_placeholderIndex > 0 && m_placeholderIndex < m_placeholderCount) {
                phPrevBtn.setVisibility(View.VISIBLE);
                phNextBtn.setVisibility(View.VISIBLE);
            } else if (m_placeholderIndex == m_placeholderCount) {
                phNextBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Finds the seven tool buttons and routes their clicks to onClick, which tells them apart by
     * comparing view references.
     */
    private void setupMainEditToolBar() {
        editToolBar = (RelativeLayout)findViewById(R.id.editToolBar);

        textToolBtn = (RelativeLayout)findViewById(R.id.textToolBtn);
        drawToolBtn = (RelativeLayout)findViewById(R.id.drawToolBtn);
        checkToolBtn = (RelativeLayout)findViewById(R.id.checkToolBtn);
        circleToolBtn = (RelativeLayout)findViewById(R.id.circleToolBtn);
        initialToolBtn = (RelativeLayout)findViewById(R.id.initialToolBtn);
        signToolBtn = (RelativeLayout)findViewById(R.id.signToolBtn);
        dateToolBtn = (RelativeLayout)findViewById(R.id.dateToolBtn);

        textToolBtn.setOnClickListener(this);
        drawToolBtn.setOnClickListener(this);
        checkToolBtn.setOnClickListener(this);
        circleToolBtn.setOnClickListener(this);
        initialToolBtn.setOnClickListener(this);
        signToolBtn.setOnClickListener(this);
        dateToolBtn.setOnClickListener(this);
    }

    /**
     * Finds each sub-toolbar's buttons and routes them to onClick. User slots are wired and shown
     * only when fillSignType is above 0. For self-sign, " (Me)" is added without a key check
     * because the owner is the selected user at this point.
     */
    private void setupSubEditToolBars() {
        textToolBar = (RelativeLayout) findViewById(R.id.textToolBar);
        textDelBtn = (RelativeLayout)findViewById(R.id.textDelBtn);
        textUpBtn = (RelativeLayout)findViewById(R.id.textUpBtn);
        textDownBtn = (RelativeLayout)findViewById(R.id.textDownBtn);
        textColorBtn = (CircleView)findViewById(R.id.textColorBtn);
        textDoneBtn = (TextView)findViewById(R.id.textDoneBtn);

        textDelBtn.setOnClickListener(this);
        textUpBtn.setOnClickListener(this);
        textDownBtn.setOnClickListener(this);
        textColorBtn.setOnClickListener(this);
        textDoneBtn.setOnClickListener(this);

        if(fillSignType > 0) {
            userInfoView1 = (LinearLayout)findViewById(R.id.userInfoView1);
            userImgView1 = (CircleImageView)findViewById(R.id.userImgView1);
            userNameView1 = (TextView)findViewById(R.id.userNameView1);

            userInfoView1.setOnClickListener(this);
            userInfoView1.setVisibility(View.VISIBLE);

            if(selUserInfo != null) {
                loadAvatarImage(userImgView1);

                if(fillSignType == 1) {
                    userNameView1.setText(selUserInfo.initials + " (Me)");
                } else {
                    userNameView1.setText(selUserInfo.initials);
                }
            }
        }

        drawToolBar = (RelativeLayout)findViewById(R.id.drawToolBar);
        drawNewBtn = (RelativeLayout)findViewById(R.id.drawNewBtn);
        drawDelBtn = (RelativeLayout)findViewById(R.id.drawDelBtn);
        drawUpBtn = (RelativeLayout)findViewById(R.id.drawUpBtn);
        drawDownBtn = (RelativeLayout)findViewById(R.id.drawDownBtn);
        drawColorBtn = (CircleView)findViewById(R.id.drawColorBtn);
        drawThicknessBtn = (RelativeLayout)findViewById(R.id.drawThicknessBtn);
        drawDoneBtn = (TextView)findViewById(R.id.drawDoneBtn);

        drawNewBtn.setOnClickListener(this);
        drawDelBtn.setOnClickListener(this);
        drawUpBtn.setOnClickListener(this);
        drawDownBtn.setOnClickListener(this);
        drawColorBtn.setOnClickListener(this);
        drawThicknessBtn.setOnClickListener(this);
        drawDoneBtn.setOnClickListener(this);

        checkToolBar = (RelativeLayout)findViewById(R.id.checkToolBar);
        checkDelBtn = (RelativeLayout)findViewById(R.id.checkDelBtn);
        checkUpBtn = (RelativeLayout)findViewById(R.id.checkUpBtn);
        checkDownBtn = (RelativeLayout)findViewById(R.id.checkDownBtn);
        checkColorBtn = (CircleView)findViewById(R.id.checkColorBtn);
        checkDoneBtn = (TextView)findViewById(R.id.checkDoneBtn);

        checkDelBtn.setOnClickListener(this);
        checkUpBtn.setOnClickListener(this);
        checkDownBtn.setOnClickListener(this);
        checkColorBtn.setOnClickListener(this);
        checkDoneBtn.setOnClickListener(this);

        if(fillSignType > 0) {
            userInfoView5 = (LinearLayout)findViewById(R.id.userInfoView5);
            userImgView5 = (CircleImageView)findViewById(R.id.userImgView5);
            userNameView5 = (TextView)findViewById(R.id.userNameView5);

            userInfoView5.setOnClickListener(this);
            userInfoView5.setVisibility(View.VISIBLE);

            if(selUserInfo != null) {
                loadAvatarImage(userImgView5);

                if(fillSignType == 1) {
                    userNameView5.setText(selUserInfo.initials + " (Me)");
                } else {
                    userNameView5.setText(selUserInfo.initials);
                }
            }
        }

        circleToolBar = (RelativeLayout)findViewById(R.id.circleToolBar);
        circleDelBtn = (RelativeLayout)findViewById(R.id.circleDelBtn);
        circleUpBtn = (RelativeLayout)findViewById(R.id.circleUpBtn);
        circleDownBtn = (RelativeLayout)findViewById(R.id.circleDownBtn);
        circleColorBtn = (CircleView)findViewById(R.id.circleColorBtn);
        circleDoneBtn = (TextView)findViewById(R.id.circleDoneBtn);

        circleDelBtn.setOnClickListener(this);
        circleUpBtn.setOnClickListener(this);
        circleDownBtn.setOnClickListener(this);
        circleColorBtn.setOnClickListener(this);
        circleDoneBtn.setOnClickListener(this);

        initialToolBar = (RelativeLayout)findViewById(R.id.initialToolBar);
        initialDelBtn = (RelativeLayout)findViewById(R.id.initialDelBtn);
        initialUpBtn = (RelativeLayout)findViewById(R.id.initialUpBtn);
        initialDownBtn = (RelativeLayout)findViewById(R.id.initialDownBtn);
        initialDoneBtn = (TextView)findViewById(R.id.initialDoneBtn);

        initialDelBtn.setOnClickListener(this);
        initialUpBtn.setOnClickListener(this);
        initialDownBtn.setOnClickListener(this);
        initialDoneBtn.setOnClickListener(this);

        if(fillSignType > 0) {
            userInfoView3 = (LinearLayout)findViewById(R.id.userInfoView3);
            userImgView3 = (CircleImageView)findViewById(R.id.userImgView3);
            userNameView3 = (TextView)findViewById(R.id.userNameView3);

            userInfoView3.setOnClickListener(this);
            userInfoView3.setVisibility(View.VISIBLE);

            if(selUserInfo != null) {
                loadAvatarImage(userImgView3);

                if(fillSignType == 1) {
                    userNameView3.setText(selUserInfo.initials + " (Me)");
                } else {
                    userNameView3.setText(selUserInfo.initials);
                }
            }
        }

        signToolBar = (RelativeLayout)findViewById(R.id.signToolBar);
        signDelBtn = (RelativeLayout)findViewById(R.id.signDelBtn);
        signUpBtn = (RelativeLayout)findViewById(R.id.signUpBtn);
        signDownBtn = (RelativeLayout)findViewById(R.id.signDownBtn);
        signDoneBtn = (TextView)findViewById(R.id.signDoneBtn);

        signDelBtn.setOnClickListener(this);
        signUpBtn.setOnClickListener(this);
        signDownBtn.setOnClickListener(this);
        signDoneBtn.setOnClickListener(this);

        if(fillSignType > 0) {
            userInfoView4 = (LinearLayout)findViewById(R.id.userInfoView4);
            userImgView4 = (CircleImageView)findViewById(R.id.userImgView4);
            userNameView4 = (TextView)findViewById(R.id.userNameView4);

            userInfoView4.setOnClickListener(this);
            userInfoView4.setVisibility(View.VISIBLE);

            if(selUserInfo != null) {
                loadAvatarImage(userImgView4);

                if(fillSignType == 1) {
                    userNameView4.setText(selUserInfo.initials + " (Me)");
                } else {
                    userNameView4.setText(selUserInfo.initials);
                }
            }
        }

        dateToolBar = (RelativeLayout)findViewById(R.id.dateToolBar);
        dateDelBtn = (RelativeLayout)findViewById(R.id.dateDelBtn);
        dateUpBtn = (RelativeLayout)findViewById(R.id.dateUpBtn);
        dateDownBtn = (RelativeLayout)findViewById(R.id.dateDownBtn);
        dateColorBtn = (CircleView)findViewById(R.id.dateColorBtn);
        dateDoneBtn = (TextView)findViewById(R.id.dateDoneBtn);

        dateDelBtn.setOnClickListener(this);
        dateUpBtn.setOnClickListener(this);
        dateDownBtn.setOnClickListener(this);
        dateColorBtn.setOnClickListener(this);
        dateDoneBtn.setOnClickListener(this);

        if(fillSignType > 0) {
            userInfoView2 = (LinearLayout)findViewById(R.id.userInfoView2);
            userImgView2 = (CircleImageView)findViewById(R.id.userImgView2);
            userNameView2 = (TextView)findViewById(R.id.userNameView2);

            userInfoView2.setOnClickListener(this);
            userInfoView2.setVisibility(View.VISIBLE);

            if(selUserInfo != null) {
                loadAvatarImage(userImgView2);

                if(fillSignType == 1) {
                    userNameView2.setText(selUserInfo.initials + " (Me)");
                } else {
                    userNameView2.setText(selUserInfo.initials);
                }
            }
        }
    }

    private void setupColorToolBar() {
        colorItemsLayout = (RelativeLayout)findViewById(R.id.colorItemsLayout);
        blackColorBtn = (CircleView)findViewById(R.id.blackColorBtn);
        whiteColorBtn = (CircleView)findViewById(R.id.whiteColorBtn);
        redColorBtn = (CircleView)findViewById(R.id.redColorBtn);
        greenColorBtn = (CircleView)findViewById(R.id.greenColorBtn);
        blueColorBtn = (CircleView)findViewById(R.id.blueColorBtn);
        yellowColorBtn = (CircleView)findViewById(R.id.yellowColorBtn);

        blackColorBtn.setOnClickListener(this);
        whiteColorBtn.setOnClickListener(this);
        redColorBtn.setOnClickListener(this);
        greenColorBtn.setOnClickListener(this);
        blueColorBtn.setOnClickListener(this);
        yellowColorBtn.setOnClickListener(this);
    }

    private void setupThicknessToolBar() {
        thicknessItemsLayout = (RelativeLayout)findViewById(R.id.thicknessItemsLayout);
        sizeBtn1 = (TextView)findViewById(R.id.sizeBtn1);
        sizeBtn2 = (TextView)findViewById(R.id.sizeBtn2);
        sizeBtn3 = (TextView)findViewById(R.id.sizeBtn3);

        // The middle thickness is highlighted at start, matching the 2.0 default width.
        sizeBtn2.setBackgroundColor(0xffd3d3d3);

        sizeBtn1.setOnClickListener(this);
        sizeBtn2.setOnClickListener(this);
        sizeBtn3.setOnClickListener(this);
    }

    /**
     * Toggles the colour palette. Opening it closes the thickness menu, so at most one of the two
     * is open.
     */
    private void showColorToolBar() {
        if(colorItemsLayout.getVisibility() == View.VISIBLE) {
            colorItemsLayout.setVisibility(View.GONE);
        } else {
            colorItemsLayout.setVisibility(View.VISIBLE);
            thicknessItemsLayout.setVisibility(View.GONE);
        }
    }

    private void showThicknessToolBar() {
        if(thicknessItemsLayout.getVisibility() == View.VISIBLE) {
            thicknessItemsLayout.setVisibility(View.GONE);
        } else {
            thicknessItemsLayout.setVisibility(View.VISIBLE);
            colorItemsLayout.setVisibility(View.GONE);

            // Highlights the button whose width matches exactly. A width taken from a tapped ink
            // annotation, such as 4.0, matches none and leaves the previous highlight.
            if(Global.inkWidth == 1.0f) {
                sizeBtn1.setBackgroundColor(0xffd3d3d3);
                sizeBtn2.setBackgroundColor(Color.WHITE);
                sizeBtn3.setBackgroundColor(Color.WHITE);
            } else if(Global.inkWidth == 2.0f) {
                sizeBtn1.setBackgroundColor(Color.WHITE);
                sizeBtn2.setBackgroundColor(0xffd3d3d3);
                sizeBtn3.setBackgroundColor(Color.WHITE);
            } else if(Global.inkWidth == 3.0f) {
                sizeBtn1.setBackgroundColor(Color.WHITE);
                sizeBtn2.setBackgroundColor(Color.WHITE);
                sizeBtn3.setBackgroundColor(0xffd3d3d3);
            }
        }
    }

    /**
     * Each show method brings one sub-toolbar to the front of the shared FrameLayout, then
     * requests layout and invalidates the container, which older platforms need before they redraw
     * in the new order.
     */
    private void showMainEditToolBar() {
        editToolBar.bringToFront();
        editToolBar.requestLayout();

        toolBarLayout.invalidate();
    }

    private void showTextToolBar() {
        textToolBar.bringToFront();
        textToolBar.requestLayout();

        toolBarLayout.invalidate();
    }

    private void showDrawToolBar() {
        drawToolBar.bringToFront();
        drawToolBar.requestLayout();

        toolBarLayout.invalidate();
    }

    private void showCheckToolBar() {
        checkToolBar.bringToFront();
        checkToolBar.requestLayout();

        toolBarLayout.invalidate();
    }

    private void showCircleToolBar() {
        circleToolBar.bringToFront();
        circleToolBar.requestLayout();

        toolBarLayout.invalidate();
    }

    private void showInitialToolBar() {
        initialToolBar.bringToFront();
        initialToolBar.requestLayout();

        toolBarLayout.invalidate();
    }

    private void showSignToolBar() {
        signToolBar.bringToFront();
        signToolBar.requestLayout();

        toolBarLayout.invalidate();
    }

    private void showDateToolBar() {
        dateToolBar.bringToFront();
        dateToolBar.requestLayout();

        toolBarLayout.invalidate();
    }

    /**
     * The year and month are set before updateDays so that the day wheel's range fits that month,
     * and the day is set last. Setting it first could leave a day that the month does not have.
     */
    private void updateDatePicker(Calendar c) {
        yearPicker.setYear(c.get(Calendar.YEAR));
        monthPicker.setMonth(c.get(Calendar.MONTH));

        dayPicker.updateDays(yearPicker.getCurrentYear(), monthPicker.getCurrentMonth());
        dayPicker.setDay(c.get(Calendar.DATE));
    }

    /**
     * The view calls this while an edit box moves. While a scroll offset is active, the vertical
     * margin is left alone and only the horizontal position follows x.
     */
    @Override
    public void updateDragHandlerPosition(float x, float y) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)dragHandler.getLayoutParams();
        if(tempDistance == 0) {
            layoutParams.topMargin = (int)y - m_view.getScrollY() - dragHandlerHeight ;
        }
        layoutParams.leftMargin = (int)x - dragHandlerHeight;
        dragHandler.setLayoutParams(layoutParams);
    }

    /**
     * Applies a palette colour only to the annotation type being edited: text and date update
     * Global and the view's edit box (kinds 1 and 2), ink updates the stroke, and check and circle
     * get a recoloured icon bitmap. Any other type ignores the colour.
     */
    private void chooseColor(int color) {
        Bitmap tempBitmap;
        switch(m_selAnnotType) {
            case 1: /* Annot_Type_TextEdit */
                Global.textColor = color;
                textColorBtn.setFillColor(Global.textColor);
                m_view.setEditBoxTextColor(1);
                break;
            case 2: /* Annot_Type_Ink */
                Global.inkColor = color;
                drawColorBtn.setFillColor(Global.inkColor);
                m_view.setDrawColor();
                break;
            case 3: /* Annot_Type_Check */
                Global.checkColor = color;
                checkColorBtn.setFillColor(Global.checkColor);

                tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.check_icon);
                tempBitmap = makeFinalImage(tempBitmap, Global.checkColor);
                m_view.setCheckImage(tempBitmap);
                tempBitmap.recycle();
                break;
            case 4: /* Annot_Type_Circle */
                Global.circleColor = color;
                circleColorBtn.setFillColor(color);

                tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_icon);
                tempBitmap = makeFinalImage(tempBitmap, Global.circleColor);
                m_view.setCircleImage(tempBitmap);
                tempBitmap.recycle();
                break;
            case 7: /* Annot_Type_DateEdit */
                Global.dateColor = color;
                dateColorBtn.setFillColor(color);
                m_view.setEditBoxTextColor(2);
                break;

        }
    }

    /**
     * Fills the chooser dialog from allContacts, one row per contact, showing avatar, presence
     * status, name and profession, with the selected user's row shaded grey.
     */
    class UserListAdapter extends BaseAdapter {
        private Context mContext;

        class ViewHolder {
            ImageView userImgView;
            View statusView;
            TextView nameView;
            TextView titleView;
        }

        UserListAdapter(Context context1) {
            mContext = context1;
        }

        @Override
        public int getCount() {
            return allContacts.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId return fixed values, because the click listener reads
            // allContacts by position directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView = convertView;
            LayoutInflater inflater = getLayoutInflater();

            // Rows are reused: a new row is inflated with its child views cached in a ViewHolder
            // tag, and a recycled row takes them back from that tag.
            if(rowView == null) {
                rowView = inflater.inflate( R.layout.user_info_cell, null, true);
                holder = new ViewHolder();

                holder.userImgView = (ImageView)rowView.findViewById(R.id.userImgView);
                holder.statusView = rowView.findViewById(R.id.statusView);

                holder.nameView = (TextView)rowView.findViewById(R.id.userNameView);
                holder.titleView = (TextView)rowView.findViewById(R.id.userTitleView);

                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            QliqSignUser user = allContacts.get(i);

            loadAvatarImage(holder.userImgView, (int)Utils.dpToPx(mContext, 50), user.avatarUrl);

            // Known status strings map to their icons; any other value, including null, gets the
            // offline icon.
            if("online".equals(user.status)) {
                holder.statusView.setBackgroundResource(R.drawable.ss_status_icon_online);
            } else if("away".equals(user.status)) {
                holder.statusView.setBackgroundResource(R.drawable.ss_status_icon_away);
            } else if("dnd".equals(user.status)) {
                holder.statusView.setBackgroundResource(R.drawable.ss_status_icon_do_not_distrub);
            } else if("offline".equals(user.status)) {
                holder.statusView.setBackgroundResource(R.drawable.ss_status_icon_offline);
            } else if("pager_user".equals(user.status)) {
                holder.statusView.setBackgroundResource(R.drawable.ss_status_icon_pager_only);
            } else {
                holder.statusView.setBackgroundResource(R.drawable.ss_status_icon_offline);
            }

            // Row 0 is the owner only in self-sign mode, because onCreate puts the owner first in
            // allContacts only then.
            if(fillSignType == 1 && i == 0) {
                holder.nameView.setText(user.firstName + ", " + user.lastName + " (Me)");
            } else {
                holder.nameView.setText(user.firstName + ", " + user.lastName);
            }
            holder.titleView.setText(user.profession);

            if(user.key.equals(selUserInfo.key)) {
                rowView.setBackgroundColor(Color.parseColor("#d3d3d3"));
            } else {
                rowView.setBackgroundColor(Color.WHITE);
            }

            return rowView;
        }
    }

    /**
     * Loads the selected user's avatar at the user-slot size.
     */
    private void loadAvatarImage(ImageView imageView) {
        loadAvatarImage(imageView, avatarImgViewWidth, selUserInfo.avatarUrl);
    }

    /**
     * Loads a square avatar at the given pixel size. An empty or null URL loads the default
     * avatar, and a URL that fails to load shows the same default.
     */
    private void loadAvatarImage(ImageView imageView, int width, String avatarUrl) {
        if(!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(this)
                    .load(avatarUrl)
                    .error(R.drawable.contact_default_avatar)
                    .resize(width, width)
                    .into(imageView);
        } else {
            Picasso.with(this)
                    .load(R.drawable.contact_default_avatar)
                    .resize(width, width)
                    .into(imageView);
        }
    }

}
