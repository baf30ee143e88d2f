/*
 * Holds the enrollment schedules returned after clients are added to enrollments and converts
 * their failures into display text. getClassesWithFailedAction selects schedules whose
 * hasFailedAction() is true without looking at the overall success flag, and both the merged text
 * and the humanized resource read only that list. The humanized path takes just the first client
 * message of the first failed schedule and runs it through a private chain of patterns. It falls
 * back to the base class resource whenever nothing is found or nothing matches.
 */
package com.weldaza.fma.model;

import com.weldaza.boxercise.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddClientsToEnrollmentsResponse extends BaseMindBodyResponse {

  private List<ClassSchedule> enrollments;

  public List<ClassSchedule> getEnrollments() {
    return enrollments;
  }

  public void setEnrollments(List<ClassSchedule> enrollments) {
    this.enrollments = enrollments;
  }

  /**
   * Returns a new list, empty when enrollments is null or no schedule failed.
   */
  public List<ClassSchedule> getClassesWithFailedAction() {
    List<ClassSchedule> classDataList = new ArrayList<>();

    if (enrollments != null) {
      for (ClassSchedule classSchedule : enrollments) {
        if (classSchedule.hasFailedAction()) {
          classDataList.add(classSchedule);
        }
      }
    }

    return classDataList;
  }


  /**
   * There are several locations where messages can be located, so collect it all up
   */
  public String getMergedErrorMessages() {
    // Same merge as for classes: each failed schedule contributes its short-format start date, its
    // own messages and its first client's messages, one per line.
    DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
    StringBuilder sb = new StringBuilder();
    for (ClassSchedule classSched : getClassesWithFailedAction()) {
      if (classSched.getStartDate() != null) {
        sb.append(format.format(classSched.getStartDate()))
            .append(": ");
      }

      if (classSched.getMessages() != null && classSched.getMessages().size() > 0) {
        for (String msg : classSched.getMessages()) {
          sb.append(msg)
              .append("\n");
        }
      }

      // Messages may also be attached to the first client
      if (classSched.getClients() != null && classSched.getClients().size() > 0) {
        Client client = classSched.getClients().get(0);
        for (String msg : client.getMessages()) {
          sb.append(msg)
              .append("\n");
        }
      }
    }

    // Turns each doubled line break into one, so a message "Closed\n" followed by the appended
    // newline ends as "Closed\n".
    return sb.toString().replace("\n\n", "\n");
  }

  /**
   * Returns humanized message to display to a user
   */
  @Override
  public int getHumanizedMessageResource() {
    List<ClassSchedule> classScheduleList = getClassesWithFailedAction();
    ClassSchedule classSchedule;
    if ((classScheduleList != null) && (classScheduleList.size() > 0)) {
      classSchedule = classScheduleList.get(0);
    } else {
      // With no failed schedule the base class decides, rather than returning an empty message.
      return super.getHumanizedMessageResource();
    }

    // Only the first client's message is examined
    String message = null;
    if ((classSchedule.getClients() != null) && (!classSchedule.getClients().isEmpty())
        && (!classSchedule.getClients().get(0).getMessages().isEmpty())) {
      // Class-level messages are not consulted here.
      message = classSchedule.getClients().get(0).getMessages().get(0);
    }

    // A missing message and an unmatched message both end at the base class resource.
    return (message == null) ? super.getHumanizedMessageResource() : _getHumanizedMessageResource(message);
  }

  private int _getHumanizedMessageResource(String message) {
    int bookingRes;

    Matcher alreadyBooked, waitListMatcher, outsideSchedWindow, outsideSchedWindowAlt, clientPrereqMismatch, fullClassMessage;
    // This pattern uses DOTALL, so everything after the first line is accepted; the patterns below
    // lack it, so their .* stops at line breaks and their literal \n markers must fall exactly
    // where shown.
    alreadyBooked = Pattern.compile("Client is already booked at this time\n.*", Pattern.DOTALL).matcher(message);
    String noQualAgain = "ClientID (.*) has no available payments for ClassID (.*)";
    outsideSchedWindow = Pattern.compile("ClassID: (.*) - Client is outside scheduling window.").matcher(message);
    // Needs the window sentence twice, each followed by a line break, e.g. "Client is outside
    // scheduling window.\nX Client is outside scheduling window.\nY".
    outsideSchedWindowAlt = Pattern.compile("Client is outside scheduling window.\n.*Client is outside scheduling window.\n.*").matcher(message);
    clientPrereqMismatch = Pattern.compile("(.*) Class prereq ClassID: (.*) - Client does not meet the prereqs for this class.").matcher(message);
    waitListMatcher = Pattern.compile("(.*) in waitlist - Client is already in waitlist.").matcher(message);
    // Requires two lines ending in "capacity has been reached." and a third line of any text; a
    // single-line capacity message does not match.
    fullClassMessage = Pattern.compile("(.*)capacity has been reached.\n.* capacity has been reached.\n(.*)").matcher(message);

    // First match wins. Unlike the class variant, scheduling-hours conflicts are not mapped, and
    // an unmatched message falls back to the base class rather than to an empty message.
    if (Pattern.matches(noQualAgain, message)) {
      bookingRes = R.string.class_error_no_payment_options;
    } else if (outsideSchedWindow.matches() || outsideSchedWindowAlt.matches()) {
      bookingRes = R.string.class_error_outside_schedule_window;
    } else if (clientPrereqMismatch.matches()) {
      bookingRes = R.string.class_error_client_dont_meet_prereqs;
    } else if (waitListMatcher.matches()) {
      bookingRes = R.string.class_error_client_already_in_waitlist;
    } else if (fullClassMessage.matches()) {
      bookingRes = R.string.class_event_full;
    } else if (alreadyBooked.matches()) {
      bookingRes = R.string.class_error_client_already_booked;
    } else {
      bookingRes = super.getHumanizedMessageResource();
    }
    return bookingRes;
  }

  @Override
  public String toString() {
    return "AddClientsToEnrollmentsResponse [enrollments=" + enrollments
        + ", getStatus()=" + getStatus()
        + ", getMessage()=" + getMessage()
        + ", getXmlDetail()=" + getXmlDetail()
        + ", getResultCount()=" + getResultCount()
        + ", getCurrentPageIndex()=" + getCurrentPageIndex()
        + ", getTotalPageCount()=" + getTotalPageCount()
        + ", isSuccess()=" + isSuccess()
        + "]";
  }

}
