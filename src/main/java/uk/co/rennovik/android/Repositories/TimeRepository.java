package uk.co.rennovik.android.Repositories;

import java.util.Date;

public class TimeRepository {

    //region Public Methods
    public static Date getSystemTime() {
        return new Date();
    }
    //endregion
}
