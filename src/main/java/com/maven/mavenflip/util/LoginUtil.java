/*
 * Signs a user in against the configured webservice. The caller sets credentials and the facebook
 * or google flags through the setters, or sets a stored LoginUser for token login, and then calls
 * login. The method picks one path: a token, Facebook or Google GET, a JSON POST through Retrofit
 * when urlNewLogin is set, or a plain username and password GET. It reads the answer as JSON, "1"
 * or "true". On success the LoginUser is saved in the app and its token is stored as a cookie.
 * Every failure returns false instead of throwing.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.util.Log;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.NewLoginPost;
import com.maven.mavenflip.model.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Realiza login através de webservices 
 *
 */
public class LoginUtil {

	private String user, password, email, tipo;
	private boolean facebook, google;
	private LoginUser userLogin;
	/**
	 * Receives the saved LoginUser and the session cookie, and supplies the MAVEN_ID config value.
	 */
	private MavenFlipApp App;
	/**
	 * Filled only when a JSON answer says the user is not logged in; otherwise it keeps its
	 * earlier value.
	 */
	public String message;

	private Context context;

	public LoginUtil(Context context, MavenFlipApp App) {
		this.context = context;
		this.App = App;
	}

	/*
	 * Executa login de acordo com o webservice
	 */
	public boolean login(boolean autoLogin, String... params) {

		String url = "";

		try {

			// Spaces are removed because these values are appended to the URL without encoding.
			String deviceId = DeviceUtil.getDeviceId(context).replace(" ", "");
			String deviceName = DeviceUtil.getDeviceName().replace(" ", "");

			// Token login takes precedence over the facebook and google flags and needs userLogin
			// to be set beforehand.
			if (autoLogin) {
				url = context.getResources().getString(R.string.loginWebservice) + "token=" + userLogin.getToken();
			} else if (facebook) {
				url = context.getResources().getString(R.string.loginWebservice) + "username=" + encodeParam(user) + "&password=" + encodeParam(password) + "&engine=facebook";
			} else if (google) {
				url = context.getResources().getString(R.string.loginWebservice) + "username=" + encodeParam(user) + "&password=" + encodeParam(password) + "&engine=google";
			} else {

				String urlNewLogin = context.getResources().getString(R.string.urlNewLogin);
				
				// An empty urlNewLogin resource keeps the GET webservice; any value switches to
				// the JSON login.
				if(urlNewLogin.isEmpty()){
					String codeUser = encodeParam(user);
					String codePass = encodeParam(password);
					url = context.getResources().getString(R.string.loginWebservice) + "username=" + codeUser + "&password=" + codePass;
				}else{
					Call<User> call = MavenFlipApp.getService(0, context).newLogin(urlNewLogin, "application/json", new NewLoginPost(user, password));
					// login() runs off the main thread: the service's answer is the result
					User newUser = call.execute().body();
					if (newUser == null || !"success".equalsIgnoreCase(newUser.getStatus()))
						return false;
					// The new-login path returns before any device or MAVEN_ID parameters are
					// added and saves the user with both flags set to true.
					userLogin = new LoginUser(true, user, newUser.getToken(), newUser.getName(), newUser.getType(), newUser.getEmail(), true, true);
					App.saveLoginUser(userLogin);
					App.storeCookie(newUser.getToken());
					return true;
				}
			}

			// Every GET path, including token login, carries the device id and model.
			url += "&deviceId="+deviceId+"&model="+deviceName;

			// The install id is added only when the config table has a non-empty MAVEN_ID.
			String mavenId = App.getDatasourceReadonly().getConfig("MAVEN_ID");
			if(!mavenId.isEmpty())
				url += "&mavenidinstall=" + mavenId;

            // Loga apenas o endereco, sem os parametros de credenciais
            Log.d("MAVEN", "Login em "+ url.split("\\?")[0]);
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("GET");
            // The read timeout is 10 s and the connect timeout 15 s, so a stalled server fails the
            // login instead of hanging.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.connect();
            int responseCode =connection.getResponseCode();
            Log.d("MAVEN", "resposta"+ responseCode);

            InputStream is = null;
            String line = "";
            StringBuilder answer = new StringBuilder();

            try {
                is = connection.getInputStream();
                BufferedReader rd = new BufferedReader( new InputStreamReader(is));
                // Lines are rejoined with newlines and then trimmed, so a one-line "1" answer
                // compares equal to "1".
                while ((line = rd.readLine()) != null) {
                    answer.append(line + "\n");
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                // A cut or failed answer is no login answer.
                return false;
            } finally {
                connection.disconnect();
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            String content = null;
            content = answer.toString().trim();

            // For token login, an empty body or the literal "null" means the token was rejected.
            if (autoLogin) {
                if (!content.isEmpty() && !content.equalsIgnoreCase("null")) {

					Log.d("1291", "By token retornou novo token");
                    // The refreshed user replaces userLogin and its token becomes the cookie, but
                    // this path does not call saveLoginUser.
                    userLogin = LoginUser.getFromJson(content);

					if(userLogin != null && userLogin.getToken()!=null && !userLogin.getToken().isEmpty())
						App.storeCookie(userLogin.getToken());

                    return userLogin.getLogged();
                } else {
					Log.d("1291", "By token retornou null");
                    return false;
                }
            }

            // Any answer containing "logged" is treated as JSON, whether the login succeeded or
            // not.
            if(content.contains("logged")){

                Log.d("maven",content);
                userLogin = LoginUser.getFromJson(content);

                if(userLogin != null && userLogin.getLogged() != null && userLogin.getLogged()){

					email = userLogin.getEmail();
					tipo = userLogin.getTipo();

					// Both flags are set before saving, so the stored user has them true.
					userLogin.setFlip(true);
					userLogin.setGaz(true);
					App.saveLoginUser(userLogin);

					if(userLogin.getToken()!=null && !userLogin.getToken().isEmpty())
						App.storeCookie(userLogin.getToken());

                    return true;
                }else {
					if (userLogin != null)
						message = userLogin.getMessage();
					else
						message = "Login inválido";
                    return false;
                }

            }else if(content.equals("1") || content.equalsIgnoreCase("true")){

				// A bare "1" or "true" answer builds an "Assinante" user named after the login,
				// with an empty token, so no cookie is stored.
				userLogin = new LoginUser(true, user, "", user, "Assinante", "", true, true);
				App.saveLoginUser(userLogin);

                return true;
            }

			// Any other answer, such as an HTML error page, is a failed login.
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("maven login", e.getMessage(), e);
			return false;
		}
	}

	private static String encodeParam(String value) throws java.io.UnsupportedEncodingException {
		// URLEncoder encodes spaces as "+", which is then turned into "%20": "a b" becomes
		// "a%20b". A literal "+" was already encoded as "%2B", so it is unaffected.
		return URLEncoder.encode(value, "utf-8").replaceAll("\\+", "%20");
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isFacebook() {
		return facebook;
	}

	public void setFacebook(boolean facebook) {
		this.facebook = facebook;
	}

	public boolean isGoogle() {
		return google;
	}

	public void setGoogle(boolean google) {
		this.google = google;
	}

	public LoginUser getUserLogin() {
		return userLogin;
	}

	public void setUserLogin(LoginUser userLogin) {
		this.userLogin = userLogin;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

}
