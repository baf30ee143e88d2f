/*
 * Holds a list of classes from a response and supplies a comparator that orders classes by start
 * time, with undated ones last. It also maps certain server messages to app string resources. The
 * message checked is the first message of the first client of the first class, or the class's own
 * first message when it has no clients. The response-level message is used only when there are no
 * classes.
 */
package com.weldaza.fma.model;

import com.weldaza.boxercise.R;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class GetClassesResponse extends BaseMindBodyResponse {
    private List<ClassData> classes;

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = classes;
    }

    /**
     * Sorts ascending by start time; two undated classes compare equal, and an undated class sorts
     * after any dated one.
     */
    public static Comparator<ClassData> getClassDataComparatorByDate() {
        return new Comparator<ClassData>() {

            public int compare(ClassData lhs, ClassData rhs) {
                int result = 0;
                if ((lhs.getStartDateTime() == null) && (rhs.getStartDateTime() == null)) {
                    result = 0;
                } else if (lhs.getStartDateTime() == null && rhs.getStartDateTime() != null) {
                    result = 1;
                } else if (lhs.getStartDateTime() != null && rhs.getStartDateTime() == null) {
                    result = -1;
                } else {
                    result = lhs.getStartDateTime().compareTo(rhs.getStartDateTime());
                }
                return result;
            }
        };
    }

    @Override
    public int getHumanizedMessageResource() {
        String message = getMessage();

        // With a non-empty class list the response-level message is always replaced; an empty or
        // absent message list yields "", which matches neither pattern below and so reaches the
        // superclass mapping.
        if (getClasses() != null && !getClasses().isEmpty()) {
            ClassData classData = getClasses().get(0);
            if (classData.getClients() != null && !classData.getClients().isEmpty()) {
                Client client = classData.getClients().get(0);
                List<String> messages = client.getMessages();
                if (messages != null && !messages.isEmpty()) {
                    message = messages.get(0);
                } else {
                    message = "";
                }
            } else {
                List<String> messages = classData.getMessages();
                if (messages != null && !messages.isEmpty()) {
                    message = messages.get(0);
                } else {
                    message = "";
                }
            }
        }

        // Pattern.matches must match the whole message, so the first check accepts only that exact
        // sentence, while the leading .* in the second allows any text before the cancellation
        // phrase.
        if (Pattern.matches("User does not have permisions to cancel visits.", message)) {
            return R.string.class_cancel_not_allowed;
        } else if (Pattern.matches(".*Cancellation is outside allowed window.", message)) {
            return R.string.class_late_cancel_warning_msg;
        } else {
            return super.getHumanizedMessageResource();
        }
    }

    @Override
    public String toString() {
        return "GetClassesResponse [classes=" + classes + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}
