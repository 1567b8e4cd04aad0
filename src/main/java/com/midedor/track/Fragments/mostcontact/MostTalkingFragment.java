package com.midedor.track.Fragments.mostcontact;

import com.midedor.track.Model.ContactRecord;

/**
 * "Most Talking" tab of MostContactActivity: the activity's contacts ranked by total talk time.
 */
public class MostTalkingFragment extends MostContactFragment {

    public MostTalkingFragment() {
        fragmentTag = "mosttalkingFragment";
    }

    @Override
    protected long rankOf(ContactRecord record) {
        return record.getTalkTime();
    }
}
