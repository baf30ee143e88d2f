/*
 * Backs a sign-up screen. It checks whether an email is already registered, validates the email's
 * format, offers gender choices, loads countries with one preselected from the device locale, and
 * creates the account. Account creation is a chain of asynchronous calls, and each step starts
 * only from the previous step's success listener: client token, user creation, login, current-user
 * fetch, then a state refresh. Every result or failure goes to the callbacks, and only when they
 * are non-null. The current step survives recreation through the saved-instance Bundle.
 */
package com.weldaza.fma.domain.view;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.createaccount.ValidateTextEmail;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.Gender;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.galrelor.domain.WorldRegionCountry;

import java.util.Locale;

public class CreateAccountPresenter extends BasePresenter {

    public static final String TAG = CreateAccountPresenter.class.getSimpleName();

    /**
     * This key stores the step's enum name, and the simple class name prefix keeps it distinct
     * from other keys in the same Bundle.
     */
    public static final String SAVED_STATE_KEY = TAG + ".SAVED_INSTANCE_STATE_FRAGMENT_STATE";

    public interface CreateAccountCallbacks {
        void onEmailTaken();

        void onEmailAvailable();

        void onError(Exception error);

        void onCountriesLoaded(WorldRegionCountry[] countries, int selectedCountryIndex);

        void onCountriesError(Exception error);

        void onAccountCreated();
    }

    /**
     * Marks the stage of the sign-up flow. It is saved and restored by name, so renaming a
     * constant stops state saved under the old name from being restored.
     */
    public enum CreateAccountStep {
        EMAIL_CHECK,
        CREATE_ACCOUNT
    }

    /**
     * validateEmail creates this lazily together with fieldInfo, and both are reused for every
     * later check.
     */
    private ValidateTextEmail emailValidator;
    private CreateAccountFieldInfo fieldInfo;
    private CreateAccountCallbacks callbacks;
    /**
     * Stays null until setStep or a restore in onCreate assigns it.
     */
    private CreateAccountStep step;

    /**
     * No setter replaces these callbacks and nothing clears them, so they receive every result for
     * the presenter's lifetime.
     */
    public CreateAccountPresenter(CreateAccountCallbacks callbacks) {
        this.callbacks = callbacks;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated screen passes a Bundle. valueOf turns the saved name back into a
        // constant and throws if the string is null or matches no constant.
        if(savedInstanceState != null) {
            setStep(CreateAccountStep.valueOf(savedInstanceState.getString(SAVED_STATE_KEY)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // step must be non-null by this point, because its name() is what gets stored.
        outState.putString(SAVED_STATE_KEY, step.name());
    }

    /**
     * Checks availability in two requests: a client token is fetched first and then used for the
     * email lookup.
     */
    public void checkEmail(final String email) {

        ApiManager.getInstance().getTokenApi().fetchClientToken(
                new Response.Listener<Token>() {
                    @Override
                    public void onResponse(Token token) {
                        // A null token ends the flow without any callback.
                        if (null != token)
                            ApiManager.getInstance().getUserApi().checkEmailAvailability(email, token,
                                    new Response.Listener<Void>() {
                                        @Override
                                        public void onResponse(Void v) {
                                            // A successful lookup means an account with this email
                                            // already exists, so the email is reported as taken.
                                            if (callbacks != null) {
                                                callbacks.onEmailTaken();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Only an HTTP 404 from the lookup means the email is
                                            // free; a missing network response or any other status
                                            // is reported as an error.
                                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 404) {
                                                if (callbacks != null) {
                                                    callbacks.onEmailAvailable();
                                                }
                                            } else {
                                                if (callbacks != null) {
                                                    callbacks.onError(error);
                                                }
                                            }
                                        }
                                    });
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure to get the client token is reported through onError, just like
                        // a lookup failure.
                        if (callbacks != null) {
                            callbacks.onError(error);
                        }
                    }
                }
        );

    }

    /**
     * The index follows Gender.values() order, the same order as getGenderDisplayNames, so a
     * position picked from the display list maps to its API string. An index outside 0 to length-1
     * throws ArrayIndexOutOfBoundsException, and the whole array is rebuilt on each call.
     */
    public String getGenderApiString(int index) {
        return getGenderApiStrings()[index];
    }

    public String[] getGenderApiStrings() {
        Gender[] genders = Gender.values();
        String[] strings = new String[genders.length];
        for (int i = 0; i < genders.length; i++) {
            strings[i] = genders[i].getApiString();
        }
        return strings;
    }

    /**
     * Resolves each gender's display string resource through the given Context, in the same order
     * as getGenderApiStrings.
     */
    public String[] getGenderDisplayNames(Context context) {
        Gender[] genders = Gender.values();
        String[] strings = new String[genders.length];
        for (int i = 0; i < genders.length; i++) {
            strings[i] = context.getString(genders[i].getDisplayResource());
        }
        return strings;
    }

    /**
     * The single fieldInfo is overwritten with each email before validating, so the result
     * reflects only the latest value.
     */
    public boolean validateEmail(String email) {
        if(emailValidator == null) {
            emailValidator = new ValidateTextEmail();
        }
        if(fieldInfo == null) {
            fieldInfo = new CreateAccountFieldInfo();
        }
        fieldInfo.setValue(email);
        return emailValidator.validate(fieldInfo);
    }

    public CreateAccountStep getStep() {
        return step;
    }

    public void setStep(CreateAccountStep step) {
        this.step = step;
    }

    /**
     * Fetches the country list and chooses a default index for the UI to preselect.
     */
    public void loadCountries() {
        ApiManager.getInstance().getUserApi().getWorldRegionCountries(new Response.Listener<WorldRegionCountry[]>() {
            @Override
            public void onResponse(WorldRegionCountry[] worldRegionCountrys) {
                // The selection is computed only while callbacks are set; otherwise the response
                // is dropped.
                if (callbacks != null) {
                    // The default is the first country. Example: with a default locale country of
                    // "FR" and codes US, GB, FR, the loop stops at i = 2. An empty locale country,
                    // or no exact case-sensitive match with getCode, keeps 0.
                    int countrySelection = 0;
                    String localeCountry = Locale.getDefault().getCountry();

                    if (!"".equals(localeCountry)) {
                        int i = 0;
                        for (WorldRegionCountry worldRegionCountry : worldRegionCountrys) {
                            if (localeCountry.equals(worldRegionCountry.getCode())) {
                                countrySelection = i;
                                break;
                            }
                            i++;
                        }

                    }

                    callbacks.onCountriesLoaded(worldRegionCountrys, countrySelection);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callbacks != null) {
                    callbacks.onCountriesError(volleyError);
                }
            }
        });
    }

    /**
     * Creates the account and signs the new user in, one request per step: client token, user
     * creation through updateUserWithToken, login with the same email and password, storing the
     * token, then fetching and storing the current user. A failure at any step goes to onError and
     * stops the chain, and a null client token stops it with no callback.
     */
    public void createAccount(final String siteId, final String firstName, final String lastName, final String email, final String password, final String gender, final String country) {
        // The new user is built from the form values with an id of 0, and the password is also set
        // explicitly through setPassword.
        final User newUser = new User(0, email, password, firstName, lastName, null, null, null, null, null, country, null, gender, false, false, null);
        newUser.setPassword(password);

        ApiManager.getInstance().getTokenApi().fetchClientToken(
                new Response.Listener<Token>() {
                    @Override
                    public void onResponse(Token token) {
                        if (null != token) {
                            ApiManager.getInstance().getUserApi().updateUserWithToken(siteId, newUser, token,
                                    new Response.Listener<Integer>() {
                                        @Override
                                        public void onResponse(Integer id) {
                                            // The Integer returned by the create call is not used;
                                            // the new account is signed in with the credentials
                                            // just submitted.
                                            SessionManager.login(email, password,
                                                    new Response.Listener<Token>() {
                                                        @Override
                                                        public void onResponse(Token token) {
                                                            // The login token is stored in SessionManager before
                                                            // the current-user request is made.
                                                            SessionManager.setToken(token);
                                                            ApiManager.getInstance().getUserApi().getCurrentUser(
                                                                    new Response.Listener<User>() {
                                                                        @Override
                                                                        public void onResponse(User user) {
                                                                            SessionManager.setUser(user);
                                                                            // Nothing waits for this refresh and both its
                                                                            // listeners do nothing, so onAccountCreated below
                                                                            // fires right after the user is stored, whatever the
                                                                            // refresh returns.
                                                                            ApiManager.getInstance().getUserApi().refreshUserState(
                                                                                    new Response.Listener<Void>() {
                                                                                        @Override
                                                                                        public void onResponse(Void aVoid) {
                                                                                            // session is authed past this point
                                                                                        }
                                                                                    }, new Response.ErrorListener() {
                                                                                        @Override
                                                                                        public void onErrorResponse(VolleyError volleyError) {
                                                                                            // session is authed past this point
                                                                                        }
                                                                                    });

                                                                            // update callback
                                                                            if (callbacks != null) {
                                                                                callbacks.onAccountCreated();
                                                                            }
                                                                        }
                                                                    },
                                                                    new Response.ErrorListener() {
                                                                        // Every stage has its own error listener, and all of
                                                                        // them forward to onError, so the callback alone
                                                                        // does not show which stage failed.
                                                                        @Override
                                                                        public void onErrorResponse(VolleyError volleyError) {
                                                                            if (callbacks != null) {
                                                                                callbacks.onError(volleyError);
                                                                            }
                                                                        }
                                                                    }
                                                            );
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError volleyError) {
                                                            if (callbacks != null) {
                                                                callbacks.onError(volleyError);
                                                            }
                                                        }
                                                    });
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            if (callbacks != null) {
                                                callbacks.onError(volleyError);
                                            }
                                        }
                                    }
                            );
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callbacks != null) {
                            callbacks.onError(volleyError);
                        }
                    }
                }
        );
    }
}
