/*
 * Enumerates the client applications, each with a name and, for most, a positive numeric id. Two
 * static maps, filled as each constant is constructed, support lookup by id or by name. Duplicate
 * ids or names are rejected when the enum is initialized. The find methods return null for an
 * unknown key, while the get methods throw; two predicates test membership in fixed sets of
 * constants.
 */
package com.calravik.core;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

/**
  * Applications/clients of the system
  *
  */
public enum Application {
    CUSTOMER_UI(90, "CUSTOMER_UI"),
    DEALER_UI(91, "DEALER_UI"),
    SYSTEM_UI(92, "SYSTEM_UI"),
    BROKER_UI(93, "BROKER_UI"),
    BACKOFFICE_UI(94, "BACKOFFICE_UI"),
    TEST_APP(95, "TEST_APP"),
    IMM_CONNECTOR(96,"IMM_CONNECTOR"),
    CONNECTOR_API(97,"CONNECTOR_API"),
    ONLINE_REGISTRATION_UI(98,"ONLINE_REGISTRATION_UI"),
    CUSTOMER_UI_LITE(99,"CUSTOMER_UI_LITE"),
    CUSTOMER_REPORT_UI(100,"CUSTOMER_REPORT_UI"),
    SYNCONSOLE(101, "SYNCONSOLE"),
    PROXY(102, "PROXY"),
    SWORDFISH_UI(103, "SWORDFISH_UI"),
    ISWORDFISH_UI(104, "ISWORDFISH_UI"),
    BONUSES_REPORT_UI(105, "BONUSES_REPORT_UI"),
    XWARE_TRADER_UI(106, "XWARE_TRADER_UI"),
    POST_TRADE_API(107, "POST_TRADE_API"),
    ECP_UI(108, "ECP_UI"),
    ANDROID_UI(109, "ANDROID_UI"),
    WEBTRADER_UI(110, "WEBTRADER_UI"),
    FXBOX(111, "FXBOX"),
    BROKER_PORTAL(112, "BROKER_PORTAL"),
    /**
     * Constants built with a name only get id -1 and are never put in the id map, so findById and
     * getById cannot reach them; their names are registered without the duplicate check.
     */
    AUTO_TESTS("AUTO_TESTS"),
    TRADE_REGISTRATOR("TRADE_REGISTRATOR"),
    AFFILIATE_MANAGEMENT(113,"AFFILIATE_MANAGEMENT"),
    ONBOARDING(114,"ONBOARDING"),
    EXCHANGE_UI(115,"EXCHANGE_UI"),
    MARKETDATA_VIEWER(116,"MARKETDATA_VIEWER"),
    NUKK_UI(117,"NUKK_UI"),
    WEBTRADER_BACKEND(118, "WEBTRADER_BACKEND"),
    EXCHANGE_BACKEND(119, "EXCHANGE_BACKEND"),
    NUKK_BACKEND(120, "NUKK_BACKEND"),
    WEB_DEALER_BACKEND(121,"WEB_DEALER_BACKEND"),
    WEB_DEALER_UI(122,"WEB_DEALER_UI"),
    FIX_GW(123,"FIX_GW"),
    FXB_CLIENT_API(124,"FXB_CLIENT_API"),
    CUSTOMER_PORTAL(125,"CUSTOMER_PORTAL"),
    T2_BACKEND(126,"T2_BACKEND"),
    EMS(127, "EMS"),
    ;

    private final int id;
    private final String name;

    Application(final String name) {
        this.id = -1;
        this.name = Objects.requireNonNull(name, "name");
        ByName.map.put(name, this);
    }

    Application(final int id, final String name) {
        // A zero or negative id throws IllegalArgumentException inside the constructor, so the
        // enum fails to load if any constant breaks these checks.
        Preconditions.checkArgument(id > 0, "id should be positive");
        this.id = id;
        this.name = Objects.requireNonNull(name, "name");
        // Ids and names must be unique across constants; the message names the constant that
        // already holds the clashing key.
        Preconditions.checkArgument(!ById.map.containsKey(id), " not unique id = %s, associated value=%s", id, findById(id));
        Preconditions.checkArgument(!ByName.map.containsKey(name), "not unique name = %s, associated value= %s", name, findByName(name));
        ById.map.put(id, this);
        ByName.map.put(name, this);
    }

    /**
     * Returns the application for the specified {@code applicationId} or null.
     */
    @Nullable
    public static Application findById(final int applicationId) {
        return ById.map.get(applicationId);
    }

    /**
     * Returns the application for the specified {@code applicationId}.
     */
    public static Application getById(final int applicationId) {
        final Application application = ById.map.get(applicationId);
        // Throws NullPointerException carrying the unknown id; for example getById(-1) throws even
        // though AUTO_TESTS reports id -1, as does any id outside 90 to 127.
        Preconditions.checkNotNull(application, "unknown application: %s", applicationId);

        return application;
    }

    /**
     * Returns the application for the specified {@code applicationName} or null.
     */
    public static Application findByName(final String applicationName) {
        return ByName.map.get(applicationName);
    }

    /**
     * Returns the application for the specified {@code applicationName}.
     */
    public static Application getByName(final String applicationName) {
        final Application application = ByName.map.get(applicationName);
        // A null or unknown name throws NullPointerException here, whereas findByName returns null
        // for both.
        Preconditions.checkNotNull(application, "unknown application: '%s'", applicationName);

        return application;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean shouldCheckIfIntegration() {
        return (this == DEALER_UI)||(this == WEB_DEALER_UI)||(this == CONNECTOR_API) || this == FIX_GW;
    }

    public boolean isBackendApplication() {
        return (this == NUKK_BACKEND)||(this == WEBTRADER_BACKEND)||(this == EXCHANGE_BACKEND)||(this == WEB_DEALER_BACKEND) || this == FXBOX;
    }

    // CHECKSTYLE:OFF CHECKING AVOIDANCE CODE WITH INCLUDE THE STATIC MAPS
    private static final class ById {
        private static final Map<Integer, Application> map = new HashMap<>();
    }

    private static final class ByName {
        private static final Map<String, Application> map = new HashMap<>();
    }
}
// CHECKSTYLE:ON
