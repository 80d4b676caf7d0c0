package app.list;

/**
 * One order of the order history: the book bought, its cover and the payment.
 */
public final class CourseListItem {
    public String id;
    public String author;
    public String coverFileName;
    public int count;
    public String description;
    public String coverUrl;
    public String remark;
    public String title;
    public String url;
    public String date;
    public String amount;
    public String orderNo;
    public String payLabel;
    public int bookId;
    public String coverDir;
}
