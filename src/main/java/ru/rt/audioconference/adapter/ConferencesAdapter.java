/*
 * Binds conferences to list_conf_item rows, reusing recycled rows with their child views cached in
 * a ViewHolder. Each row's state comes from its position and from whether the previous conference
 * is planned. The state picks between the planned group (date, start time, capacity) and the
 * active group (members, progress, elapsed and remaining time). Headers come out right only when
 * unplanned conferences precede planned ones, because an unplanned row never gets a header after
 * position 0.
 */
package ru.rt.audioconference.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import ru.rt.audioconference.R;
import ru.rt.audioconference.model.Conference;
import ru.rt.audioconference.util.LogUtils;
import ru.rt.audioconference.util.TimeUtils;

public class ConferencesAdapter extends ArrayAdapter<Conference> {

    /**
     * Row states computed in getView. The SECTION states mark the first row of a group and add a
     * header above it.
     */
    public static final byte STATE_UNKNOWN = 0;
    public static final byte STATE_SECTION_ACTIVE = 1;
    public static final byte STATE_SECTION_PLANNED = 2;
    public static final byte STATE_ACTIVE = 3;
    public static final byte STATE_PLANNED = 4;

    private final static String TAG = LogUtils.makeLogTag(ConferencesAdapter.class);

    /**
     * Header texts and the no-pin text are read from resources once here, not once per row.
     */
    private final String titleActive;
    private final String titlePlanned;
    private final String nope;

    public ConferencesAdapter(Context context, int resource, List<Conference> objects) {
        super(context, resource, objects);
        Resources res = context.getResources();
        titleActive = res.getString(R.string.title_conferences_active);
        titlePlanned = res.getString(R.string.title_conferences_planned);
        nope = res.getString(R.string.nope);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Conference item = getItem(position);
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_conf_item, parent, false);

            viewHolder.separator = (TextView) view.findViewById(R.id.separator);

            viewHolder.subject = (TextView) view.findViewById(R.id.subject);
            viewHolder.pin = (TextView) view.findViewById(R.id.pin);
            viewHolder.creator = (TextView) view.findViewById(R.id.creator);

            viewHolder.groupRight = (ViewGroup) view.findViewById(R.id.group_right);
            viewHolder.lock = (ImageView) view.findViewById(R.id.lock);

            viewHolder.date = (TextView) viewHolder.groupRight.findViewById(R.id.date);

            viewHolder.groupPlanned = (ViewGroup) view.findViewById(R.id.group_planned);
            viewHolder.membersCount = (TextView) viewHolder.groupPlanned.findViewById(R.id.members_count);
            viewHolder.duration = (TextView) viewHolder.groupPlanned.findViewById(R.id.duration);
            viewHolder.time = (TextView) viewHolder.groupPlanned.findViewById(R.id.time);

            viewHolder.members = (TextView) viewHolder.groupRight.findViewById(R.id.members);

            viewHolder.groupActive = (ViewGroup) view.findViewById(R.id.group_active);
            viewHolder.progressBar = (ProgressBar) viewHolder.groupActive.findViewById(R.id.progressBar);
            viewHolder.timeDuration = (TextView) viewHolder.groupActive.findViewById(R.id.time_duration);
            viewHolder.timeElapsed = (TextView) viewHolder.groupActive.findViewById(R.id.time_elapsed);
            viewHolder.timeRemaining = (TextView) viewHolder.groupActive.findViewById(R.id.time_remaining);

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // For [active, active, planned, planned], the rows get SECTION_ACTIVE, ACTIVE,
        // SECTION_PLANNED and PLANNED.
        byte conferenceState;
        if (position == 0) {
            conferenceState = item.isPlanned() ? STATE_SECTION_PLANNED : STATE_SECTION_ACTIVE;
        } else {
            if (item.isPlanned()) {
                conferenceState = getItem(position - 1).isPlanned() ? STATE_PLANNED : STATE_SECTION_PLANNED;
            } else {
                conferenceState = STATE_ACTIVE;
            }
        }
        // setup common part
        viewHolder.subject.setText(item.getSubject());
        // Without a pin, the row shows the nope string.
        viewHolder.pin.setText(item.hasPin() ? item.getUserPin() : nope);
        viewHolder.creator.setText(item.getCreator());
        String duration = TimeUtils.formatDuration(item.getDurationInMillis());
        viewHolder.duration.setText(duration);
        // Duration goes into both groups because only one of them is visible at a time.
        viewHolder.timeDuration.setText(duration);
        viewHolder.lock.setVisibility(item.hasWhiteList() ? View.VISIBLE : View.GONE);

        boolean flSeparator = false;
        // Each SECTION case sets the header text and falls through into its plain case. The plain
        // case shows one group and hides the other, and it must set both every time because the
        // row may be recycled from the other state.
        switch (conferenceState) {
            case STATE_SECTION_PLANNED:
                viewHolder.separator.setText(titlePlanned);
                flSeparator = true;
            case STATE_PLANNED:
                viewHolder.groupActive.setVisibility(View.GONE);
                viewHolder.groupPlanned.setVisibility(View.VISIBLE);
                viewHolder.date.setVisibility(View.VISIBLE);

                viewHolder.members.setVisibility(View.GONE);
                viewHolder.membersCount.setText(String.valueOf(item.getCapacity()));

                viewHolder.date.setText(TimeUtils.formatDate(item.getStartTime()));
                viewHolder.time.setText(TimeUtils.formatTime(item.getStartTime()));
                break;
            case STATE_SECTION_ACTIVE:
                viewHolder.separator.setText(titleActive);
                flSeparator = true;
            case STATE_ACTIVE:
                viewHolder.groupActive.setVisibility(View.VISIBLE);

                viewHolder.groupPlanned.setVisibility(View.GONE);
                viewHolder.date.setVisibility(View.GONE);
                viewHolder.members.setVisibility(View.VISIBLE);

                viewHolder.members.setText(item.getMembersAmountFormatted());

                long now = TimeUtils.now();
                long finishTime = item.getFinishTime();
                long startTime = item.getStartTime();
                // This is the percentage of the span already elapsed, computed in long with the
                // multiply before the divide. Start 0, finish 3,600,000 and now 900,000 give 25.
                int progress = (int) (((now - startTime) * 100) / (finishTime - startTime));
                viewHolder.progressBar.setProgress(progress);

                viewHolder.timeElapsed.setText(TimeUtils.formatTimeDuration(item.getElapsedLimitedTime()));
                viewHolder.timeRemaining.setText(TimeUtils.formatTimeDuration(item.getRemainingTime()));
                break;
            // getView never computes this state. Here the groups stay as they were, and the header
            // is hidden.
            case STATE_UNKNOWN:
                break;
        }
        // Visibility is set in both branches, so a recycled header row loses its header when
        // reused for a plain row.
        if (flSeparator) {
            viewHolder.separator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.separator.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Child lookups are done once per inflated row. date and members are found inside groupRight,
     * and the group-specific fields inside their own group.
     */
    private static class ViewHolder {
        TextView separator;

        TextView subject;
        TextView pin;
        TextView creator;

        ViewGroup groupRight;
        ImageView lock;

        TextView date;

        ViewGroup groupPlanned;
        TextView membersCount;
        TextView duration;
        TextView time;

        TextView members;

        ViewGroup groupActive;
        ProgressBar progressBar;
        TextView timeDuration;
        TextView timeElapsed;
        TextView timeRemaining;
    }
}
