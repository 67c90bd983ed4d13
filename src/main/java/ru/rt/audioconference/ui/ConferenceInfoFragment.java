/*
 * Shows one conference, passed in through the fragment arguments, and offers actions on it. The
 * view lists the subject, the creator, the start date and time in the app's time set, the start
 * time at each favourite location, the duration, the capacity and the PINs. The actions are edit,
 * delete through a network request, invitations by email or SMS, and a calendar reminder. On
 * tablets the action-bar action view carries the edit, remove, remind and send buttons, whose
 * popups report to onMenuItemClick; on phones it carries back and close. onCreate needs the
 * "payload" argument, and onCreateView must run before updateFavouritesView or updateWidgetView,
 * which use the saved inflater, favItemList and getView().
 */
package ru.rt.audioconference.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.keyboardsurfer.android.widget.crouton.Style;

import ru.rt.audioconference.App;
import ru.rt.audioconference.Helper;
import ru.rt.audioconference.R;
import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.model.FavouriteItem;
import ru.rt.audioconference.model.TimeSet;
import ru.rt.audioconference.network.request.ConferenceDeleteRequest;
import ru.rt.audioconference.network.response.ResultResponse;
import ru.rt.audioconference.util.LogUtils;
import ru.rt.audioconference.util.TimeUtils;

public class ConferenceInfoFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener {
    public static final String TAG = LogUtils.makeLogTag(ConferenceInfoFragment.class);
    /**
     * Tags the invite dialog as its target request, so onActivityResult acts only on results
     * carrying this code.
     */
    private static final int INVITE_REQUEST_CODE = 0;
    /**
     * Saved in onCreateView and reused by inflateFavView, so favourite rows can only be built
     * after the view exists.
     */
    private LayoutInflater inflater;
    private Conference conference;
    private ViewGroup favItemList;
    /**
     * Null when the layout has no delete button. It is disabled while a delete request runs and
     * re-enabled by either listener outcome.
     */
    private Button delete;

    /**
     * The conference is stored as a parcelable under "payload", the key onCreate reads back;
     * creating the fragment any other way leaves getArguments() null and onCreate fails.
     */
    static ConferenceInfoFragment newInstance(Conference conference) {
        ConferenceInfoFragment fragment = new ConferenceInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("payload", conference);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.conference = getArguments().getParcelable("payload");
        // Without this flag onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // On tablets the menu is emptied first, so items added by the activity or other fragments
        // are dropped and only ab_info remains.
        if (App.getInstance().isTablet()) {
            menu.clear();
        }
        inflater.inflate(R.menu.ab_info, menu);
    }

    private void removeConference() {
        spiceManager.execute(new ConferenceDeleteRequest(this.conference.getId()),
                new ConferenceDeleteRequestListener(this.conference));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Both branches assume ab_info has an item with id item and an action view; the view's
        // buttons differ by device, and each lookup must succeed or setOnClickListener fails.
        View view = MenuItemCompat.getActionView(menu.findItem(R.id.item));
        if (App.getInstance().isTablet()) {
            view.findViewById(R.id.action_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogFragmentContainer.newInstance(CreateStep1Fragment.class,
                            CreateStep1Fragment.TAG, conference)
                            .show(getFragmentManager(), "dialogFragmentStep");
                }
            });
            view.findViewById(R.id.action_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The remove popup's item goes to onMenuItemClick, which deletes at once,
                    // without the confirmation dialog used by the layout's delete button.
                    PopupMenu popup = new PopupMenu(getActivity(), view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.remove_popup, popup.getMenu());
                    popup.setOnMenuItemClickListener(ConferenceInfoFragment.this);
                    popup.show();
                }
            });
            view.findViewById(R.id.action_remind).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConferenceInfoFragment.this.addCalendarEvent();
                }
            });
            view.findViewById(R.id.action_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(getActivity(), view);
                    // The popup menu resource depends on hasLeader; onMenuItemClick sends email
                    // for both send_to_members and send_to_leader.
                    if (ConferenceInfoFragment.this.conference.hasLeader()) {
                        popup.getMenuInflater().inflate(R.menu.send_popup_2, popup.getMenu());
                    } else {
                        popup.getMenuInflater().inflate(R.menu.send_popup_1, popup.getMenu());
                    }
                    popup.setOnMenuItemClickListener(ConferenceInfoFragment.this);
                    popup.show();
                }
            });
        } else {
            view.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back pops only the top back-stack entry, while close goes through
                    // actionClose and empties the whole stack.
                    getFragmentManager().popBackStack();
                }
            });
            view.findViewById(R.id.action_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConferenceInfoFragment.this.actionClose();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.LOGV(TAG, String.format("requestCode: %d, resultCode: %d, action: %d",
                requestCode, resultCode,
                data.getIntExtra("action", -1)));
        // The action extra picks the channel and toLeader adds the leader PINs; with a missing
        // action the default -1 matches neither branch, so nothing is sent.
        if (requestCode == INVITE_REQUEST_CODE) {
            int action = data.getIntExtra("action", -1);
            boolean toLeader = data.getBooleanExtra("toLeader", false);
            if (action == SendInviteFragment.ACTION_SEND_EMAIL) {
                sendInviteEmail(toLeader);
            } else if (action == SendInviteFragment.ACTION_SEND_SMS) {
                sendInviteSms(toLeader);
            }
        }
    }

    private void sendInviteEmail(boolean toLeader) {
        String text = buildInviteMessage(toLeader);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email; with none
        // installed the catch shows a crouton instead.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Приглашение на аудиоконференцию");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            makeCrouton("Не найден почтовый клиент");
        }
    }

    private void sendInviteSms(boolean toLeader) {
        String smsText = buildInviteMessage(toLeader);
        // An smsto: URI with no number lets the user pick the recipient, and the sms_body extra
        // fills in the text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", smsText);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            makeCrouton("Не найден SMS клиент");
        }
    }

    /**
     * The start time is always formatted in the Moscow zone, whatever time set the user chose, and
     * the dial-in number comes from the user profile. Example: with a PIN and a presentation and
     * toLeader false, the user PIN line and the presentation link follow; toLeader true adds the
     * leader line and, with a presentation, a moderator line, both showing getFullPin().
     */
    private String buildInviteMessage(boolean toLeader) {
        StringBuilder sb = new StringBuilder();
        sb.append("Здравствуйте!\n").append("Вы приглашены на аудиоконференцию.\n").append(
                String.format("Начало: %s (время московское)\nТема: %s\nПродолжительность: %s\n\n",
                        TimeUtils.formatDate(this.conference.getStartTime(), "Europe/Moscow"),
                        this.conference.getSubject(),
                        TimeUtils.formatDuration(this.conference.getDurationInMillis())));
        sb.append(String.format("В назначенное время Вам нужно осуществить вызов на номер %s\n",
                App.getInstance().getUserProfile().getPhone()));
        if (this.conference.hasPin()) {
            sb.append(String.format("PIN-код конференции: %s\n", this.conference.getUserPin()));
        }
        if (toLeader) {
            sb.append(String.format("PIN-код лидера конференции: %s\n", this.conference.getFullPin()));
            if (this.conference.hasPresentation()) {
                sb.append(String.format("PIN-код модератора презентации: %s\n", this.conference.getFullPin()));
            }
        }
        if (this.conference.hasPresentation()) {
            // The link's query parameter is the user PIN, not the full PIN, even for leader
            // invitations.
            sb.append(String.format("\nПрезентация доступна по ссылке http://203.0.113.10/rt/pin.jsp?pin=%s",
                    this.conference.getUserPin()));
        }
        return sb.toString();
    }

    /**
     * The event goes into the first calendar the provider returns; without a calendar provider
     * the query gives null and there is no calendar.
     */
    private void addCalendarEvent() {
        // Only the _id column is requested, because just the first calendar's id is needed.
        Cursor cursor = this.getActivity().getContentResolver().query(
                Uri.parse("content://com.android.calendar/calendars"),
                new String[]{"_id"}, null, null, null);
        // On a fresh cursor moveToNext moves to the first row and returns false when the provider
        // has no calendars.
        if (cursor != null && cursor.moveToNext()) {
            long calendarID = cursor.getLong(0);
            // Closed as soon as the id is read, since nothing else uses the cursor.
            cursor.close();
            ContentValues event = new ContentValues();
            event.put("calendar_id", calendarID);
            // The event zone comes from the app's time set; dtstart and dtend are the conference's
            // millisecond times, so the zone only affects display.
            String timeZone = App.getInstance().getTimeSet().getTimeZone();
            event.put("eventTimezone", timeZone);
            String title = getString(R.string.message_remind, this.conference.getSubject());
            event.put("title", title);
            long startTime = this.conference.getStartTime();
            event.put("dtstart", startTime);
            event.put("dtend", this.conference.getFinishTime());
            // Any insert failure is caught and shown as a crouton; on success the dialog repeats
            // the title and the start time in the same zone as the event.
            try {
                this.getActivity().getContentResolver().insert(
                        Uri.parse("content://com.android.calendar/events"), event);
                Helper.showAlertDialog(this.getActivity(), "Напоминание создано",
                        title + "\n" + TimeUtils.formatDate(startTime, timeZone));
            } catch (Exception e) {
                makeCrouton("Не удалось создать напоминание", Style.ALERT);
            }
        } else {
            // The cursor is closed here too when it exists but has no rows.
            if (cursor != null) {
                cursor.close();
            }
            makeCrouton("Нет календарей", Style.ALERT);
        }
    }

    private void actionClose() {
        // A null name with the inclusive flag pops every back-stack entry, returning to the screen
        // below them all.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Re-renders the date, time and zone from the current time set; it needs the view created, or
     * getView() returns null.
     */
    public void updateWidgetView() {
        View view = getView();
        TextView date = (TextView) view.findViewById(R.id.widget_date);
        TextView time = (TextView) view.findViewById(R.id.widget_time);
        TextView timezone = (TextView) view.findViewById(R.id.widget_timezone);
        long startTime = this.conference.getStartTime();
        date.setText(TimeUtils.formatCustom(startTime));
        time.setText(TimeUtils.formatTime(startTime));
        TimeSet timeSet = App.getInstance().getTimeSet();
        timezone.setText(timeSet.toDetailString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so updateFavouritesView can build rows later, outside onCreateView.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_conference, container, false);
        ((TextView) view.findViewById(R.id.conferenceTitle)).setText(this.conference.getSubject());
        ((TextView) view.findViewById(R.id.conferencePerson)).setText(this.conference.getCreator());
        long startTime = this.conference.getStartTime();
        ((TextView) view.findViewById(R.id.widget_date)).setText(TimeUtils.formatCustom(startTime));
        ((TextView) view.findViewById(R.id.widget_time)).setText(TimeUtils.formatTime(startTime));
        TimeSet timeSet = App.getInstance().getTimeSet();
        ((TextView) view.findViewById(R.id.widget_timezone)).setText(timeSet.toDetailString());
        this.favItemList = (ViewGroup) view.findViewById(R.id.favItemList);
        // Called only after favItemList is assigned, since the method clears and refills that
        // container.
        updateFavouritesView();
        ((TextView) view.findViewById(R.id.conference_duration_value)).setText(
                TimeUtils.formatDuration(this.conference.getDurationInMillis()));
        TextView capValue = ((TextView) view.findViewById(R.id.conference_view_count_person_value));
        capValue.setText(Integer.toString(this.conference.getCapacity()));
        // The capacity drawable is removed when the conference has no white list, leaving just the
        // number.
        if (!this.conference.hasWhiteList()) {
            capValue.setCompoundDrawables(null, null, null, null);
        }
        // Each PIN field shows this placeholder when the conference lacks that kind of PIN.
        String nope = getString(R.string.nope);
        ((TextView) view.findViewById(R.id.conference_view_pin_code_conf_value))
                .setText(this.conference.hasPin() ? this.conference.getUserPin() : nope);
        ((TextView) view.findViewById(R.id.conference_view_pin_code_lider_value))
                .setText(this.conference.hasLeader() ? this.conference.getFullPin() : nope);
        ((TextView) view.findViewById(R.id.conference_view_pin_code_moderator_value))
                .setText(this.conference.hasPresentation() ? this.conference.getFullPin() : nope);
        Button action = (Button) view.findViewById(R.id.conference_view_edit);
        // The edit, delete and invite buttons are null-checked because a layout variant may omit
        // them.
        if (action != null) {
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fragmentManager = getFragmentManager();
                    // With a back-stack count other than one, it pops back to the entry tagged
                    // CreateStep1Fragment.TAG and keeps it (flag 0); with exactly one entry it
                    // pushes a new first step for this conference under that tag. Example: count 2
                    // pops back to the existing step.
                    if (fragmentManager.getBackStackEntryCount() != 1) {
                        fragmentManager.popBackStack(CreateStep1Fragment.TAG, 0);
                    } else {
                        fragmentManager.beginTransaction()
                                .replace(R.id.fragment_main, CreateStep1Fragment.newInstance(conference))
                                .addToBackStack(CreateStep1Fragment.TAG)
                                .commit();
                    }
                }
            });
        }
        delete = (Button) view.findViewById(R.id.conference_view_delete);
        if (delete != null) {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Удалить конференцию?")
                            .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Disabled before the request so repeated confirmations cannot
                                    // send several deletes; the listener re-enables it.
                                    delete.setEnabled(false);
                                    removeConference();
                                }
                            })
                            .setNegativeButton("Нет", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
        Button button = (Button) view.findViewById(R.id.invite_members);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogFragment dialog = SendInviteFragment.newInstance(conference);
                    // The target and request code route the dialog's result to this fragment's
                    // onActivityResult under INVITE_REQUEST_CODE.
                    dialog.setTargetFragment(ConferenceInfoFragment.this, INVITE_REQUEST_CODE);
                    dialog.show(getFragmentManager(), SendInviteFragment.TAG);
                }
            });
        }
        // Unlike the other buttons, add_reminder is not null-checked, so every layout variant must
        // contain it.
        view.findViewById(R.id.add_reminder).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addCalendarEvent();
                    }
                }
        );
        return view;
    }

    /**
     * Clears before refilling so repeated calls do not duplicate rows; N favourites yield 2N
     * children, a row and a divider each.
     */
    public void updateFavouritesView() {
        this.favItemList.removeAllViews();
        for (FavouriteItem item : App.getInstance().getFavourites()) {
            inflateFavView(item, this.favItemList);
        }
    }

    private void inflateFavView(FavouriteItem item, ViewGroup container) {
        View dividerView = this.inflater.inflate(R.layout.item_divider, container, false);
        ViewGroup view = (ViewGroup) this.inflater.inflate(R.layout.conference_info_fav_item,
                container, false);
        ((TextView) view.getChildAt(0)).setText(item.toLocationString());
        long time = this.conference.getStartTime();
        // Each row shows the conference start as the local time at that favourite's offset.
        String value = TimeUtils.formatTime(time, item.getOffset());
        ((TextView) view.getChildAt(1)).setText(value);
        // The row is added before its divider, so a divider follows every row, including the last.
        container.addView(view);
        container.addView(dividerView);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // True marks the item handled; unknown ids return false so other handlers may act.
        switch (item.getItemId()) {
            case R.id.remove_conference:
                removeConference();
                return true;
            case R.id.send_to_members:
                sendInviteEmail(false);
                return true;
            case R.id.send_to_leader:
                sendInviteEmail(true);
                return true;
            default:
                return false;
        }
    }

    /**
     * The conference is captured when the request starts, so the listener removes the conference
     * the request was made for.
     */
    public class ConferenceDeleteRequestListener implements RequestListener<ResultResponse> {
        private Conference conference;

        public ConferenceDeleteRequestListener(Conference conference) {
            this.conference = conference;
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            // Re-enabled on both outcomes so the user can retry; the null check covers layouts
            // without the button.
            if (delete != null) {
                delete.setEnabled(true);
            }
            makeCrouton("Ошибка сети");
        }

        @Override
        public void onRequestSuccess(ResultResponse response) {
            if (delete != null) {
                delete.setEnabled(true);
            }
            // A res of 1 means the server accepted the delete. The UI is changed only if
            // MainActivity also removes the conference locally; the success dialog is shown either
            // way.
            if (response.getData().result.res == 1) {
                if (((MainActivity) getActivity()).removeConference(this.conference)) {
                    if (App.getInstance().isTablet()) {
                        ((MainActivity) getActivity()).updateViewIfEmpty();
                        getActivity().findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
                        // On tablets the detail pane gets a placeholder and the arrow is hidden;
                        // on phones actionClose empties the back stack.
                        getFragmentManager().beginTransaction().replace(R.id.fragment_detail,
                                NoConferenceChosen.newInstance()).commit();
                    } else {
                        actionClose();
                    }
                }
                Helper.showAlertDialog(getActivity(), "Конференция удалена", null);
            } else {
                // Any res other than 1 counts as a server refusal; the conference stays in the
                // list.
                Helper.showAlertDialog(getActivity(), "Ошибка сервера", "Не удалось удалить конференцию");
            }
        }
    }
}
