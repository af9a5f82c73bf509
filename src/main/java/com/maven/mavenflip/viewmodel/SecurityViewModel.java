package com.maven.mavenflip.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.model.User;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Valida o token da sessao no webservice
 */
public class SecurityViewModel extends AndroidViewModel {

    public SecurityViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Posts true when the answer's status is "success" and false for any other status. As in
     * NewsFragment.autenticateToken, an answer without body or a network failure posts nothing,
     * so the session is not ended for a connection problem.
     */
    public LiveData<Boolean> authLogin(String token) {
        final MutableLiveData<Boolean> state = new MutableLiveData<>();
        MavenFlipApp.getService(0, getApplication()).authToken(MavenFlipApp.API_KEY, "application/x-www-form-urlencoded", token).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Response<User> response, Retrofit retrofit) {
                if (response.body() != null) {
                    state.postValue("success".equalsIgnoreCase(response.body().getStatus()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
        return state;
    }
}
