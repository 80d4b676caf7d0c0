package app.list;

/**
 * Plain data holder for one course entry. All fields are public and mutable.
 */
public final class CourseListItem {
    public String id;
    public String author;
    public String cover;
    public int count;
    public String description;
    public String note;
    public String remark;
    public String title;
    public String url;
    public String date;
    public String amount;
    public String orderNo;
    public String payLabel;
    public int bookId;
    public String facePath;
}
