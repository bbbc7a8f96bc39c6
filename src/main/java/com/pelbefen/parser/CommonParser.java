package com.pelbefen.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPrefs;
import unnamed.HybridFlowSettings;
import unnamed.IdsParameters;
import unnamed.PinConfig;
import unnamed.SoapResponse;
import unnamed.Title;

public class CommonParser {

    public static boolean isPossibleToParseResponse(Object response) {
        return response instanceof SoapResponse;
    }

    /**
     * Each title of the response is a Title element holding an Id and a Text element.
     */
    public static List<Title> parseGetTitlesByIdResponse(SoapResponse response) {
        List<String> ids = response.getAll("Id");
        List<String> texts = response.getAll("Text");
        List<Title> titles = new ArrayList<>();
        for (int i = 0; i < Math.min(ids.size(), texts.size()); i++) {
            titles.add(new Title(ids.get(i), texts.get(i)));
        }
        return titles;
    }

    /**
     * Reads the server's trust settings and stores them as the pin configuration.
     */
    public static PinConfig parseAboutResponse(Context context, SoapResponse response) {
        PinConfig pinConfig = new PinConfig();
        pinConfig.hostCheckDisabled = Boolean.parseBoolean(response.get("HostCheckDisabled"));
        pinConfig.localHostsTrusted = Boolean.parseBoolean(response.get("LocalHostsTrusted"));
        pinConfig.trustedHosts = new ArrayList<>(response.getAll("TrustedHost"));
        AppPrefs.savePinConfig(context, pinConfig);
        return pinConfig;
    }

    public static IdsParameters parseGetIDsParameters(SoapResponse response) {
        IdsParameters idsParameters = new IdsParameters();
        idsParameters.url = response.get("Url");
        idsParameters.tenant = response.get("Tenant");
        idsParameters.scope = response.get("Scope");
        return idsParameters;
    }

    public static HybridFlowSettings parseGetHybridFlowSettings(SoapResponse response) {
        HybridFlowSettings settings = new HybridFlowSettings();
        settings.clientId = response.get("ClientId");
        settings.clientSecret = response.get("ClientSecret");
        return settings;
    }
}
