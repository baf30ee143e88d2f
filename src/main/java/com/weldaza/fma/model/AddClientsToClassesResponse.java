/*
 * Holds the classes returned after clients are added to classes and turns their failure details
 * into display text. getClassesWithFailedAction filters the class list, and both
 * getMergedErrorMessages and getHumanizedMessageResource read only that filtered list, so nothing
 * is reported once the inherited isSuccess() is true. Messages are taken from each class and from
 * its first client. The static convertMessageToStringResource maps one raw message to a string
 * resource and can be called on its own.
 */
package com.weldaza.fma.model;

import android.support.annotation.StringRes;

import com.weldaza.boxercise.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddClientsToClassesResponse extends BaseMindBodyResponse {

  private List<ClassData> classes;

  public List<ClassData> getClasses() {
    return classes;
  }

  public void setClasses(List<ClassData> classes) {
    this.classes = classes;
  }


  /**
   * Returns a new list, never null. The isSuccess() test gives the same answer for every element,
   * so a successful response yields an empty list even when a class reports a failed action; a
   * null class list also yields an empty list.
   */
  public List<ClassData> getClassesWithFailedAction() {
    List<ClassData> classDataList = new ArrayList<>();

    if (classes != null) {
      for (ClassData classData : classes) {
        if (classData.hasFailedAction() && !isSuccess()) {
          classDataList.add(classData);
        }
      }
    }

    return classDataList;
  }

  /**
   * Unlike getClassesWithFailedAction, this filter ignores the overall success flag and keeps
   * every class whose hasNeedsPaymentError() is true.
   */
  public List<ClassData> getClassesWithNeedsPaymentError() {
    List<ClassData> classDataList = new ArrayList<>();

    if (classes != null) {
      for (ClassData classData : classes) {
        if (classData.hasNeedsPaymentError()) {
          classDataList.add(classData);
        }
      }
    }

    return classDataList;
  }

  /**
   * There are several locations where messages can be located, so collect it all up
   */
  public String getMergedErrorMessages() {
    // Uses the SHORT date style of the default locale; each failed class with a start time is
    // written as that date, then ": ", then its messages one per line.
    DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
    StringBuilder sb = new StringBuilder();
    for (ClassData classData : getClassesWithFailedAction()) {
      if (classData.getStartDateTime() != null) {
        sb.append(format.format(classData.getStartDateTime()))
            .append(": ");
      }

      if (classData.getMessages() != null && classData.getMessages().size() > 0) {
        for (String msg : classData.getMessages()) {
          sb.append(msg)
              .append("\n");
        }
      }

      // Messages may also be attached to the first client
      if (classData.getClients() != null && classData.getClients().size() > 0) {
        Client client = classData.getClients().get(0);
        for (String msg : client.getMessages()) {
          sb.append(msg)
              .append("\n");
        }
      }
    }

    // Collapses doubled line breaks, such as a message that already ends in a newline followed by
    // the appended one: a message "Full\n" is written as "Full\n\n" and comes back as "Full\n".
    // The result is empty when no class failed.
    return sb.toString().replace("\n\n", "\n");
  }

  @StringRes
  public static int convertMessageToStringResource(String message) {

    // Fallback when message is null or no pattern below fits it.
    int bookingRes = R.string.empty_message;
    if (message != null) {
      Matcher alreadyBooked, alreadyBookedBad, outsideSchedWindow, waitListMatcher, noQualBadAlt, clientPrereqMismatch;
      // matches() must cover the whole message; DOTALL lets the text after the first line span
      // further lines, so this pattern needs a line break right after the fixed sentence.
      alreadyBooked = Pattern.compile("Client is already booked at this time\n.*", Pattern.DOTALL).matcher(message);

      noQualBadAlt = Pattern.compile("Client needs a service(.*)", Pattern.DOTALL).matcher(message);
      String noQualAgain = "ClientID (.*) has no available payments for ClassID (.*)";
      outsideSchedWindow = Pattern.compile("(.*)Client is outside scheduling window\\.(.*)", Pattern.DOTALL).matcher(message);

      clientPrereqMismatch = Pattern.compile("(.*) Class prereq ClassID: (.*) - Client does not meet the prereqs for this class.").matcher(message);
      waitListMatcher = Pattern.compile("(.*) in waitlist - Client is already in waitlist.").matcher(message);
      alreadyBookedBad = Pattern.compile("Scheduling Hours conflict, could not book class").matcher(message);


      // Branches are tested in order and the first hit wins, so the payment checks run before the
      // scheduling and booking ones. The noQualAgain pattern is compiled without DOTALL, so its
      // wildcards stop at line breaks.
      if (Pattern.matches(noQualAgain, message) || noQualBadAlt.matches()) {
        bookingRes = R.string.class_error_no_payment_options;
      } else if (outsideSchedWindow.matches()) {
        bookingRes = R.string.class_error_outside_schedule_window;
      } else if (clientPrereqMismatch.matches()) {
        bookingRes = R.string.class_error_client_dont_meet_prereqs;
      } else if (waitListMatcher.matches()) {
        bookingRes = R.string.class_error_client_already_in_waitlist;
      } else if (alreadyBookedBad.matches()) {
        // The scheduling-hours conflict text is given the same outside-window resource as the
        // earlier branch.
        bookingRes = R.string.class_error_outside_schedule_window;
      } else if (alreadyBooked.matches()) {
        // Different example of already booked when re-booking a class
        bookingRes = R.string.class_error_client_already_booked;
      }
    }
    return bookingRes;
  }

  /**
   * Returns humanized message to display to a user
   */
  @Override
  public int getHumanizedMessageResource() {
    List<ClassData> classDataList = getClassesWithFailedAction();
    ClassData failedClassData = (classDataList.size() > 0) ? classDataList.get(0) : null;

    // Client messages take priority over class messages.
    String message = null;
    // Only the first failed class is examined. Its first client's first message is preferred, then
    // its own first class message; when neither exists, or no class failed, message stays null and
    // the result is empty_message.
    if ((failedClassData != null) && (failedClassData.getClients() != null) && (!failedClassData.getClients().isEmpty())
        && (!failedClassData.getClients().get(0).getMessages().isEmpty())) {
      message = failedClassData.getClients().get(0).getMessages().get(0);
    } else if ((failedClassData != null) && (failedClassData.getMessages() != null) && (failedClassData.getMessages().size() > 0)) {
      message = failedClassData.getMessages().get(0);
    }

    return convertMessageToStringResource(message);
  }

  @Override
  public String toString() {
    return "AddClientToClassResponse [classes=" + classes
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
