/*
 * Holds the checkout result: the booked classes, enrollments and appointments, and the resulting
 * shopping cart. It also reads the response-level message, both to choose a humanized error
 * resource and to recover a recalculated cart total when the server rejects a payment total as
 * mismatched.
 */
package com.weldaza.fma.model;

import com.weldaza.boxercise.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckoutShoppingCartResponse extends BaseMindBodyResponse {

  private List<ClassData> classes;

  private List<ClassSchedule> enrollments;

  private List<Appointment> appointments;

  private ShoppingCart shoppingCart;

  public List<ClassData> getClasses() {
    return classes;
  }

  public void setClasses(List<ClassData> classes) {
    this.classes = classes;
  }

  public List<Appointment> getAppointments() {
    return appointments;
  }

  public void setAppointments(List<Appointment> appointments) {
    this.appointments = appointments;
  }

  public List<ClassSchedule> getEnrollments() {
    return enrollments;
  }

  public void setEnrollments(List<ClassSchedule> enrollments) {
    this.enrollments = enrollments;
  }

  public ShoppingCart getShoppingCart() {
    return shoppingCart;
  }

  public void setShoppingCart(ShoppingCart shoppingCart) {
    this.shoppingCart = shoppingCart;
  }

  @Override
  public int getHumanizedMessageResource() {
    // Each check must fit the whole message. The first catches a payment without a positive amount
    // and the second a payment above the method's limit; anything else goes to the base class.
    if (Pattern.matches("Payment (.*) must have a positive amount.", getMessage())) {
      return R.string.mbo_checkout_error;
    } else if (Pattern.matches("Payment method  does not allow for payments greater than .*", getMessage())) {
      return R.string.mbo_checkout_error_invalid;
    }
    return super.getHumanizedMessageResource();
  }

  /**
   * Reads the calculated cart total from a payment total mismatch message
   *
   * @return the calculated total if it differs from the input total by less than 0.50, otherwise zero
   */
  public BigDecimal getPennyDiff() {
    // The input payment total (90.99) does not match the calculated total (91.50) for the entire cart.
    Matcher m = Pattern.compile("The input payment total \\((.*)\\) does not match the calculated total \\((.*)\\) for the entire cart.").matcher(getMessage());
    // Group 1 holds the submitted total and group 2 the server's calculated one.
    if (m.matches()) {
      String originalTotalStr = m.group(1);
      String newTotalStr = m.group(2);
      if (originalTotalStr != null && originalTotalStr.length() > 0 && newTotalStr != null && newTotalStr.length() > 0) {
        // If the first parse throws, both values stay zero; if only the second throws, newTotal
        // stays zero.
        BigDecimal originalTotal = BigDecimal.ZERO;
        BigDecimal newTotal = BigDecimal.ZERO;
        try {
          originalTotal = new BigDecimal(originalTotalStr);
          newTotal = new BigDecimal(newTotalStr);
        } catch (NumberFormatException nfe) {
          // Noop
        }
        // Accepts only a difference below 0.50. Input 90.99 and calculated 91.20 differ by 0.21,
        // so 91.20 is returned; against 91.50 the gap is 0.51 and the result is zero.
        if (newTotal.subtract(originalTotal).abs().compareTo(BigDecimal.valueOf(.50)) < 0) {
          return newTotal;
        }
      }
    }
    // Zero is also returned when the message has any other form.
    return BigDecimal.ZERO;
  }

  @Override
  public String toString() {
    return "CheckoutShoppingCartResponse [classes=" + classes
        + ", enrollments=" + enrollments
        + ", appointments=" + appointments
        + ", shoppingCart=" + shoppingCart
        + ", getStatus()=" + getStatus()
        + ", getMessage()=" + getMessage()
        + ", getXmlDetail()=" + getXmlDetail()
        + ", getResultCount()=" + getResultCount()
        + ", getCurrentPageIndex()=" + getCurrentPageIndex()
        + ", getTotalPageCount()=" + getTotalPageCount()
        + "]";
  }

}
