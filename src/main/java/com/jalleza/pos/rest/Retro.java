package com.jalleza.pos.rest;

import com.google.gson.Gson;
import com.jalleza.pos.network.ApiService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the JSON-body APIs in rest/; it reads the same base URL as ApiService on each call.
 */
public class Retro {

    public Retrofit getRetroClientInstance() {
        return new Retrofit.Builder()
                .baseUrl(ApiService.INSTANCE.getBASE_URL())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
    }
}
