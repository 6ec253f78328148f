/*
 * Holds fixed endpoint URLs for a camera service and exposes them as public lists. The URLs are
 * HTTPS addresses ending in a health path, plus wss tunnel addresses. The private string constants
 * are read only inside this class: the sdc and uac groups are wrapped in single-entry or paired
 * lists, while buildRegions groups the gateway and tunnel constants into Region objects together
 * with the country codes each one serves. Callers create an instance and read the public list
 * fields directly; nothing here performs network calls.
 */
package net.jalvinex.wansviewplus.main.test.endpoints;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ServerUrls {

    /**
     * In every list built here, a host's -acc variant comes right after its main host, so the main
     * host is at the lower index.
     */
    private final String sdcUrl = "https://sdc.camservice.example/api/v1/health";
    private final String sdcAccUrl = "https://sdc-acc.camservice.example/api/v1/health";
    private final String uacUrl = "https://uac.camservice.example/api/v1/health";
    private final String uacAccUrl = "https://uac-acc.camservice.example/api/v1/health";

    private final String camGwCnUrl = "https://cam-gw-cn.camservice.example/api/v1/health";
    private final String camGwUsUrl = "https://cam-gw-us.camservice.example/api/v1/health";
    private final String camGwUsAccUrl = "https://cam-gw-us-acc.camservice.example/api/v1/health";
    private final String camGwEuUrl = "https://cam-gw-eu.camservice.example/api/v1/health";
    private final String camGwEuAccUrl = "https://cam-gw-eu-acc.camservice.example/api/v1/health";
    private final String camGwEu02Url = "https://cam-gw-eu02.camservice.example/api/v1/health";
    private final String camGwEu02AccUrl = "https://cam-gw-eu02-acc.camservice.example/api/v1/health";
    private final String camGwAp01Url = "https://cam-gw-ap01.camservice.example/api/v1/health";
    private final String camGwAp01AccUrl = "https://cam-gw-ap01-acc.camservice.example/api/v1/health";

    /**
     * These use the wss scheme, so they are WebSocket endpoints rather than health URLs, and
     * Region keeps them apart from gateways in tunnelUrls.
     */
    private final String tunnelCnUrl = "wss://cam-tunnel-isc-cn.camservice.example/tunnel";
    private final String tunnelAp01Url = "wss://cam-tunnel-isc-ap01.camservice.example/tunnel";
    private final String tunnelEuUrl = "wss://cam-tunnel-isc-eu.camservice.example/tunnel";
    private final String tunnelEu02Url = "wss://cam-tunnel-isc-eu02.camservice.example/tunnel";
    private final String tunnelUsUrl = "wss://cam-tunnel-isc-us.camservice.example/tunnel";

    private final String sdcChnUrl = "https://sdc-chn.camservice.example/api/v1/health";
    private final String uacChnUrl = "https://uac.camservice.example/api/v1/health";
    private final String camGwChn01Url = "https://cam-gw-chn01.camservice.example/api/v1/health";
    private final String tunnelChn01Url = "wss://cam-tunnel-isc-chn01.camservice.example/tunnel";

    private final String sdcPartnerUrl = "https://sdc.partner-hub.example/api/v1/health";
    private final String uacPartnerUrl = "https://uac.partner-hub.example/api/v1/health";
    private final String camGwUs01PartnerUrl = "https://cam-gw-us01.partner-hub.example/api/v1/health";
    private final String tunnelUs01PartnerUrl = "wss://cam-tunnel-isc-us01.partner-hub.example/tunnel";

    /**
     * Arrays.asList gives a fixed-size list backed by its array: set works but add or remove
     * throws UnsupportedOperationException, while the singletonList fields below reject any
     * change.
     */
    public List<String> sdcChnUrls = Arrays.asList(sdcChnUrl);

    public List<String> uacChnUrls = Arrays.asList(uacChnUrl);

    public List<String> sdcPartnerUrls = Collections.singletonList(sdcPartnerUrl);

    public List<String> uacPartnerUrls = Collections.singletonList(uacPartnerUrl);

    public List<String> camGwUs01PartnerUrls = Collections.singletonList(camGwUs01PartnerUrl);

    public List<String> tunnelUs01PartnerUrls = Collections.singletonList(tunnelUs01PartnerUrl);

    public List<String> sdcUrls = Arrays.asList(sdcUrl, sdcAccUrl);

    public List<String> uacUrls = Arrays.asList(uacUrl, uacAccUrl);

    /**
     * Initialised after the string fields that buildRegions reads; those are final fields with
     * constant initializers, so their values are in place whatever the field order.
     */
    public List<Region> regions = buildRegions();

    // Camera gateways and tunnels per region, with the country codes each region serves
    private List<Region> buildRegions() {
        // The list order is cn01, ap01, eu, us. ZA and TR appear in both eu and us, so a scan by
        // country code in list order finds eu first.
        return Arrays.asList(
                new Region("cn01", Arrays.asList("CN"),
                        Arrays.asList(camGwCnUrl),
                        Arrays.asList(tunnelCnUrl)),
                new Region("ap01", Arrays.asList("HK", "JP", "KR", "MO", "AU", "NZ", "SG"),
                        Arrays.asList(camGwAp01Url, camGwAp01AccUrl),
                        Arrays.asList(tunnelAp01Url)),
                new Region("eu", Arrays.asList("ZA", "TR", "IT", "FR", "DE", "GB", "NL", "CH", "SE", "PL", "ES", "PT", "IE", "BE"),
                        Arrays.asList(camGwEuUrl, camGwEuAccUrl, camGwEu02Url, camGwEu02AccUrl),
                        Arrays.asList(tunnelEuUrl, tunnelEu02Url)),
                new Region("us", Arrays.asList("ZA", "TR"),
                        Arrays.asList(camGwUsUrl, camGwUsAccUrl),
                        Arrays.asList(tunnelUsUrl))
        );
    }

    /**
     * Non-static inner class, so each Region is tied to a ServerUrls instance and can only be
     * created through one, as buildRegions does with the implicit this.
     */
    public class Region {
        public String name;
        public List<String> countryCodes;
        public List<String> gatewayUrls;
        public List<String> tunnelUrls;

        /**
         * Stores the given lists by reference, so a Region shares the lists passed in; in
         * buildRegions they are fixed-size Arrays.asList lists.
         */
        public Region(String name, List<String> countryCodes, List<String> gatewayUrls, List<String> tunnelUrls) {
            this.countryCodes = countryCodes;
            this.name = name;
            this.gatewayUrls = gatewayUrls;
            this.tunnelUrls = tunnelUrls;
        }
    }
}
