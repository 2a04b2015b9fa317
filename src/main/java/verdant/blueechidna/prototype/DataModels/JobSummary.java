package verdant.blueechidna.prototype.DataModels;

import java.io.Serializable;

public class JobSummary implements Serializable {
    public String LockedByUser;         // User locking the Job  - use to compare can we update the Job.
    public int  JobNo;              // Job No
    public String    JobCode;              // JobCode
    public String    JobTitle;             // JobTitle

    public JobSummary() {

    }

    /**
     * True only when another user holds the lock. Names are compared case-insensitively, and a
     * null username always gives false.
     */
    public boolean isLocked(String username) {
        boolean lb = false;
        if ((LockedByUser != null) && (LockedByUser.length() > 0)) {
            if ((username != null) && !LockedByUser.toUpperCase().equals(username.toUpperCase()))
                lb = true;
        }
        return lb;
    }
}
