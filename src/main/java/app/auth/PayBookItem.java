package app.auth;

/**
 * One purchase record of an account bound to the authorised WeChat / Alipay identity (114
 * findpay), as SelectUserActivity lists it; date is the record's validity date (yyyy-MM-dd).
 */
public final class PayBookItem {
    public boolean selected;
    public String date;
    public String note;
    public int amount;
    public int userId;
    public int courseId;
    public String courseName;
    public String teacherName;
    /** The account's licence level; from 2 on it may be taken over only on its own device. */
    public int level;
    /** The device the account was bought on. */
    public String deviceId;
}
