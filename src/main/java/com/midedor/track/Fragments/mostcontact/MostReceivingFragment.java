package com.midedor.track.Fragments.mostcontact;

import com.midedor.track.Model.ContactRecord;

/**
 * "Most Receiving" tab of MostContactActivity: the activity's contacts ranked by incoming talk time.
 */
public class MostReceivingFragment extends MostContactFragment {

    public MostReceivingFragment() {
        fragmentTag = "mostreceivingFragment";
    }

    @Override
    protected long rankOf(ContactRecord record) {
        return record.getIncomingTime();
    }
}
