/*
 * Edits the member list of a conference, shown either as a dialog or as a back-stack screen. The
 * starting list comes from the arguments or from saved state, and each member gets a row inflated
 * into membersViewGroup. The members list and the row views are kept in the same order, so a row's
 * child index is its member's index. Rows can be typed by hand, picked from the phone book or
 * deleted. On apply, the typed numbers are read back, invalid and duplicate members are dropped,
 * and the list is handed to the target fragment through its onActivityResult.
 */
package ru.rt.audioconference.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.shaubert.maskedinput.MaskedEditText;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import ru.rt.audioconference.App;
import ru.rt.audioconference.Helper;
import ru.rt.audioconference.R;
import ru.rt.audioconference.model.Contact;
import ru.rt.audioconference.model.Member;
import ru.rt.audioconference.network.request.ContactsRequest;
import ru.rt.audioconference.network.response.ContactsResponse;
import ru.rt.audioconference.tool.ContactHelper;
import ru.rt.audioconference.util.LogUtils;

public class MemberListFragment extends BaseDialogFragment {

    /**
     * Receives the contact list requested in onStart; a failure leaves the current contacts as
     * they were.
     */
    public class ContactsRequestListener implements RequestListener<ContactsResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {

        }

        @Override
        public void onRequestSuccess(ContactsResponse result) {
            // Clears and refills the same list object instead of replacing it, so the list saved
            // in onSaveInstanceState and looped over by the phone-book button holds the new data.
            contacts.clear();
            contacts.addAll(result.getData());
        }
    }

    public static final String TAG = LogUtils.makeLogTag(MemberListFragment.class);
    /**
     * Request code for the phone-book picker; onActivityResult acts only when it receives this
     * code.
     */
    public static final int PICK_CONTACT_REQUEST = 7;

    /**
     * Ten # positions after a fixed +7 prefix; applied only to rows of editable members.
     */
    private static final String MASK_PHONE = "+7(###)-###-##-##";

    private ScrollView scrollView;
    /**
     * Kept in the same order as the member rows in membersViewGroup; every add or remove changes
     * both, so their indices stay matched.
     */
    private ArrayList<Member> members;
    /**
     * Contacts from ContactsRequest; they are written into the phone book before the picker opens,
     * and they are kept across recreation.
     */
    private ArrayList<Contact> contacts;

    /**
     * One adapter shared by the status spinner of every row.
     */
    private ArrayAdapter<CharSequence> statusAdapter;

    private LinearLayout membersViewGroup;
    private LayoutInflater inflater;

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The delete button's parent is the row, and the row's index in membersViewGroup is
            // also its member's index in members, so both are removed at the same position.
            // Example: deleting the second row removes child 1 and members.get(1).
            View row = (View) v.getParent();
            int pos = membersViewGroup.indexOfChild(row);
            membersViewGroup.removeView(row);
            members.remove(pos);
        }
    };

    private AdapterView.OnItemSelectedListener statusSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner position becomes the status byte directly, so item 0 of
            // member_status_array gives status 0, item 1 gives status 1, and so on; the row index
            // finds the member.
            View row = (View) parent.getParent();
            int pos = membersViewGroup.indexOfChild(row);

            Member member = members.get(pos);
            member.setStatus((byte) position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private ContactHelper contactHelper;

    /**
     * Passes the starting list under "payload", which onCreate reads when there is no saved state.
     */
    public static MemberListFragment newInstance(ArrayList<Member> list) {
        MemberListFragment f = new MemberListFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("payload", list);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.dialog_title_members);
        // Taps outside the dialog do not close it, so a stray tap cannot drop unsaved edits.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contactHelper = new ContactHelper(getActivity());

        // Saved state takes priority over the arguments, so rows and contacts survive recreation;
        // both lists are read under the keys used in onSaveInstanceState.
        if (savedInstanceState != null) {
            members = savedInstanceState.getParcelableArrayList("payload");
            contacts = savedInstanceState.getParcelableArrayList("contacts");
        } else {
            ArrayList<Member> temp = getArguments().getParcelableArrayList("payload");
            if (temp != null) {
                // Copies the list, so adding and removing members here does not change the
                // caller's list; the Member objects inside it are the same ones.
                members = new ArrayList<Member>(temp);     //Create independent
                LogUtils.LOGV(TAG, String.format("src: %s; dest: %s", temp, members));
            } else {
                members = new ArrayList<Member>();
            }

            contacts = new ArrayList<Contact>();
        }

        statusAdapter =
                ArrayAdapter.createFromResource(getActivity(), R.array.member_status_array, R.layout.spinner_item_member_status);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The options menu is only added on phones.
        if (!App.getInstance().isTablet()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ab_members, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View layout = inflater.inflate(R.layout.fragment_members, container, false);

        scrollView = (ScrollView) layout.findViewById(R.id.scrollView);
        layout.findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity activity = (BaseActivity) getActivity();
                activity.hideSoftKeyboard(getView().findFocus());

                // Order matters: grabMembers copies the typed numbers into members,
                // validateMembers then drops numbers that fail normalization, and removeDuplicates
                // runs last so it compares the final values.
                grabMembers();
                validateMembers();
                removeDuplicates();

                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("payload", members);
                // Result code 1 and the list under "payload" go straight to the target fragment,
                // so a target must have been set with setTargetFragment.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);

                if (getDialog() != null) {   //If it's dialog
                    dismiss();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity activity = (BaseActivity) getActivity();
                // Cancel hides the keyboard and leaves without sending anything to the target
                // fragment.
                activity.hideSoftKeyboard(getView().findFocus());

                if (getDialog() != null) {   //If it's dialog
                    dismiss();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        //Обработчики кнопок добавления участников
        ViewGroup addMember = (ViewGroup) layout.findViewById(R.id.add_member);       //Add member
        addMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Member member = new Member();
                member.setEditable(true);
                // The member is appended to members and its row to the end of the rows, so the two
                // stay in step; the returned number field then gets the keyboard.
                members.add(member);
                View view = inflateViewMember(member);

                BaseActivity activity = (BaseActivity) getActivity();
                activity.showSoftKeyboard(view);
            }
        });
        ((TextView) addMember.findViewById(R.id.text)).setText(getString(R.string.list_members_add));

        ViewGroup addMemberFrom = (ViewGroup) layout.findViewById(R.id.add_member_from);       //Add member from telephone book
        addMemberFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long groupId = contactHelper.getGroupId();
                // When a group id is available (not -1), each fetched contact is written into the
                // phone book under that group and keeps its new raw id; with -1 the picker opens
                // without them.
                if (groupId != -1) {
                    //Insert contacts
                    for (Contact contact : contacts) {
                        String name = contact.getNote();
                        String number = contact.getPnumber();
                        long id = contactHelper.insertContact(number, name, groupId);
                        contact.setRawId(id);
                    }
                }

                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

                // Started on the activity with request code 7, so the result arrives at the
                // activity; onActivityResult below acts on that code.
                getActivity().startActivityForResult(intent, PICK_CONTACT_REQUEST);
            }
        });
        ((TextView) addMemberFrom.findViewById(R.id.text)).setText(getString(R.string.list_members_add_from_contacts));

        //Инициализация списка пользователей
        membersViewGroup = (LinearLayout) layout.findViewById(R.id.members_list);
        // Rows for passed-in or restored members are built before the hierarchy listener is set,
        // so they do not trigger the scroll down.
        for (Member member : members) {
            inflateViewMember(member);
        }

        //Установка слушателя на добавление и удаление дочерних элементов представлений указанного представления ViewGroup
        //Интерфейс, реализация методов которого используется для получения уведомлений о добавлении или удалении нового представления в компоновку
        ViewGroup.OnHierarchyChangeListener listener =
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (scrollView != null) {
                            // Posting lets the scroll run after the layout pass has measured the
                            // new row; scrolling at once would stop short of it.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.arrowScroll(View.FOCUS_DOWN);
                                }
                            });                         //Enqueue the action after update the UI
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {

                    }
                };
        membersViewGroup.setOnHierarchyChangeListener(listener);

        return layout;
    }

    //Поиск в пользователей в контейнере представлений
    private void grabMembers() {
        // Only children before the two trailing non-member children are rows, and child i belongs
        // to members.get(i).
        final int last = lastViewMemberIndex();
        for (int i = 0; i < last; i++) {
            final ViewGroup memberRow = (ViewGroup) membersViewGroup.getChildAt(i);
            // Child 2 of a row is the container whose child 1 is the number field, the same
            // positions inflateViewMember sets up.
            final ViewGroup membersContainer = (ViewGroup) memberRow.getChildAt(2);

            final MaskedEditText pnumber = (MaskedEditText) membersContainer.getChildAt(1);     //Get telephone number
            final Member member = members.get(i);
            // Members picked from the phone book are not editable, and they keep the number read
            // from the contact.
            if (member.isEditable()) {
                member.setPnumber(pnumber.getTextFromMask());
            }
        }
    }

    //Удаление некорректных телефонных номеров
    private void validateMembers() {
        for (Iterator<Member> it = members.iterator(); it.hasNext();) {
            Member m = it.next();
            String pnumber = m.getPnumber();
            // Normalization is only a test here: members whose number gives null are removed, and
            // the stored number is left unchanged.
            pnumber = Helper.normalizePhoneNumber(pnumber);

            if (pnumber == null) {
                it.remove();
            }
        }
    }

    //Удаление дублирующихся участников
    private void removeDuplicates() {
        // LinkedHashSet keeps the first of each group of equal members, in its original order;
        // Member's equals and hashCode decide what counts as equal.
        LinkedHashSet<Member> set = new LinkedHashSet(members);
        members.clear();
        members.addAll(set);
    }

    //Нанесение на контейнер участника
    private View inflateViewMember(Member member) {
        // Inflated with no parent and inserted below. Child 0 is the delete button, child 1 the
        // status spinner, and child 2 the container holding the note (0) and the number (1).
        final ViewGroup memberRow = (ViewGroup) inflater.inflate(R.layout.list_members_item, null);

        //Обработчик клика кнопки удаления участника
        final View delete = memberRow.getChildAt(0);
        delete.setOnClickListener(deleteClickListener);

        //Обработчик выбора статуса участника
        final Spinner status = (Spinner) memberRow.getChildAt(1);

        status.setAdapter(statusAdapter);
        // The stored status byte is used directly as the spinner position.
        status.setSelection(member.getStatus());
        status.setOnItemSelectedListener(statusSelectedListener);

        final ViewGroup membersContainer = (ViewGroup) memberRow.getChildAt(2);

        final MaskedEditText pnumber = (MaskedEditText) membersContainer.getChildAt(1);     //Get telephone number
        final TextView note = (TextView) membersContainer.getChildAt(0);

        // Editable members get the masked input and no name; picked members show the phone-book
        // number as it was read and the contact name.
        if (member.isEditable()) {
            note.setVisibility(View.GONE);
            pnumber.setMask(MASK_PHONE);        //Set mask
            pnumber.setTextInMask(member.getPnumber());     //Set telephone number in mask
        } else {
            pnumber.setText(member.getPnumber());
            note.setText(member.getNote());
        }

        // Inserted before the two trailing children, so the row lands after the existing rows.
        membersViewGroup.addView(memberRow, lastViewMemberIndex());

        // The number field is returned so the caller can open the keyboard on it.
        return pnumber;
    }

    private int lastViewMemberIndex() {
        // Child count minus two, because the last two children are not member rows. Example: with
        // those two children and three rows the count is 5, and the result is 3, the index just
        // after the rows.
        return membersViewGroup.getChildCount() - 1 - 1;
    }

    public void addContact(Intent data) {
        Cursor cursor = null;
        String name;
        String pnumber;
        String pnumberNormalized;

        ContentResolver contentResolver = getActivity().getContentResolver();
        // Reads the display name and number of the phone entry named by the picker's data URI;
        // only the cursor's first row is used.
        cursor = contentResolver.query(
                data.getData(), new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);

        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            pnumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            pnumberNormalized = Helper.normalizePhoneNumber(pnumber);
            LogUtils.LOGV(TAG, String.format("name: %s; number: %s; formatter: %s", name, pnumber, pnumberNormalized));

            // The normalized value only decides whether the member is accepted; the member keeps
            // the number as the phone book has it. A number that fails shows an alert crouton and
            // adds nothing.
            if (pnumberNormalized != null) {
                Member member = new Member();
                member.setPnumber(pnumber);
                member.setNote(name);
                member.setEditable(false);
                members.add(member);
                inflateViewMember(member);
            } else {
                ((BaseActivity) getActivity()).makeCrouton("Неверный номер", Style.ALERT);
            }
        }
        // Closed whether or not the cursor had a row.
        cursor.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.LOGV(TAG, String.format("requestCode: %d, resultCode: %d", requestCode, resultCode));

        // deleteAll runs for any result code of the picker, so it follows both a pick and a
        // cancel, pairing with the inserts made before the picker opened.
        if (requestCode == PICK_CONTACT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                addContact(data);
            }

            contactHelper.deleteAll();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys that onCreate reads back.
        outState.putParcelableArrayList("payload", members);
        outState.putParcelableArrayList("contacts", contacts);
    }

    @Override
    public void onStart() {
        // Each start requests the contact list again; ContactsRequestListener then replaces the
        // contents of contacts.
        super.onStart();

        //Telephone book
        spiceManager.execute(new ContactsRequest(), new ContactsRequestListener());

        if (getDialog() != null) {
            //Changing dialog dimension
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // The height is 400 dp converted to pixels using the screen density; at density 2.0
            // that is 800 px. Only dialog mode gets this size.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400,
                    getResources().getDisplayMetrics());

            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
