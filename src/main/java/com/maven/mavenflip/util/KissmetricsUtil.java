/*
 * Builds and sends Kissmetrics events. getInstance starts a builder for one EVENTS value. addParam
 * and addIssue collect per-event properties, and registerEvent merges them with fixed product
 * values, device, push, user-type and origin data before recording. A static identity is shared by
 * all instances: it is set on the first event or on a login event, and is cleared by
 * logoutKissMetrics. Nothing is sent or collected from an issue unless the enableKissmetrics
 * resource is true.
 */
package com.maven.mavenflip.util;

import android.provider.Settings;
import android.util.Log;

import com.kissmetrics.sdk.KISSmetricsAPI;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Index;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Gerencia todos os eventos passados para o kissmetrics
 */
public class KissmetricsUtil {

	/**
	 * Each constant gives the event name sent to Kissmetrics and its fixed properties. A null or
	 * empty map means the event adds none.
	 */
	public enum EVENTS {
		HITPAYWALL {

			@Override
			public String getName() {
				return "hit paywall";
			}

			@Override
			public HashMap<String, String> getStaticFields(MavenFlipApp app) {
				return new HashMap<String, String>();
			}
		},
		REALIZOULOGIN {

			@Override
			public String getName() {
				return "realizou login";
			}

			@Override
			public HashMap<String, String> getStaticFields(MavenFlipApp app) {
				HashMap<String, String> map = new HashMap<String, String>();

				// These values are merged after the device and user values in registerEvent, so
				// for a login "push" is always "sim", whatever the notification setting.
				map.put("origem login", "botao");
				map.put("tipo login", "wrs");
				map.put("push", "sim");

				return map;
			}
		},
		FEZDOWNLOAD {

			@Override
			public String getName() {
				return "fez download";
			}

			@Override
			public HashMap<String, String> getStaticFields(MavenFlipApp app) {
				return null;
			}

		},
		VISITOUCAPA {

			@Override
			public String getName() {
				return "visitou capa";
			}

			@Override
			public HashMap<String, String> getStaticFields(MavenFlipApp app) {
				return null;
			}

		},
		VISITOUCONTEUDO {

			@Override
			public String getName() {
				return "visitou conteudo";
			}

			@Override
			public HashMap<String, String> getStaticFields(MavenFlipApp app) {
				return null;
			}

		},
		VISITOUGALERIA {

			@Override
			public String getName() {
				return "visitou galeria";
			}

			@Override
			public HashMap<String, String> getStaticFields(MavenFlipApp app) {
				return null;
			}

		};

		public abstract String getName();

		public abstract HashMap<String, String> getStaticFields(MavenFlipApp app);
	};

	/**
	 * Filled once in the static block and copied into every event first, so any later key with the
	 * same name overrides it.
	 */
	private static final HashMap<String, String> staticValues = new HashMap<String, String>();

	// Usuario identificado no kissmetrics, mantido ate o logout
	private static String identifyUser = null;

	static {
		staticValues.put("produto", "Jornal Digital");
		staticValues.put("plataforma", "app android");
	}

	public static KissmetricsUtil getInstance(EVENTS event, MavenFlipApp app) {
		return new KissmetricsUtil(event, app);
	}

	private EVENTS event;
	private MavenFlipApp app;

	private final HashMap<String, String> paramValues = new HashMap<String, String>();
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one: Sunday is 1 and maps to "Domingo", Saturday is 7
	 * and maps to "Sábado".
	 */
	private static final String dias[] = new String[] { "Domingo",
			"Segunda-feira", "Terça-feira", "Quarta-feira", "Quinta-feira",
			"Sexta-feira", "Sábado" };

	private KissmetricsUtil(EVENTS event, MavenFlipApp app) {
		this.event = event;
		this.app = app;
	}

	/**
	 * A null key, a null value or an empty value is silently dropped. A repeated key keeps the
	 * last value.
	 */
	public KissmetricsUtil addParam(String key, String value) {
		if (key != null && value != null && !value.isEmpty())
			paramValues.put(key, value);
		return this;
	}

	/**
	 * The issue date in milliseconds is read in the device's default time zone to find the
	 * weekday, e.g. a Monday date gives "Segunda-feira".
	 */
	public KissmetricsUtil addIssue(Issue issue) {
		if (issue != null
				&& app.getResources().getBoolean(R.bool.enableKissmetrics)) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(issue.getData());

			paramValues.put("nome edicao", issue.getTitulo());
			paramValues.put("data edicao", issue.getDataFormatada());
			int dia = cal.get(Calendar.DAY_OF_WEEK);
			paramValues.put("dia semana", dias[dia - 1]);
			paramValues.put("numero edicao", issue.getNumero());

			// Verificando tipo da edicao
			String tipoEdicao = "Produto especial";

			// The checks run in order: a title containing "noite" wins even if it also contains
			// "zh". A title with neither keeps "Produto especial".
			if (issue.getTitulo().toLowerCase().contains("noite"))
				tipoEdicao = "Segunda edição";
			else if (issue.getTitulo().toLowerCase().contains("zh"))
				tipoEdicao = "Edição principal";
			paramValues.put("tipo edicao", tipoEdicao);
		}
		return this;
	}

	public KissmetricsUtil addPage(Page page) {
		return this;
	}

	public KissmetricsUtil addPage(Integer page) {
		return this;
	}

	public KissmetricsUtil addIndex(Index index) {
		return this;
	}

	/**
	 * Properties are merged in a fixed order: static values, device, push, user type, the event's
	 * fixed fields, caller params, then origin. Later puts replace earlier ones, so params can
	 * override everything except "origem".
	 */
	public void registerEvent() {
		try {
			if (app.getResources().getBoolean(R.bool.enableKissmetrics)) {
				HashMap<String, String> values = new HashMap<String, String>();

				// Static values
				values.putAll(staticValues);

				values.put("dispositivo",
						app.getResources().getBoolean(R.bool.isTablet) ? "tablet"
								: "mobile");

				if (app.getConfig().isReceiveNotifications())
					values.put("push", "sim");
				else
					values.put("push", "nao");

				// The email is preferred as the user key. The username is used only when the email
				// is null or empty.
				String username = app.getEmail();
				if(username==null || username.isEmpty())
					username = app.getUsername();

				String tipoUsuario = app.getTipoUsuario();
				if(tipoUsuario==null || tipoUsuario.isEmpty())
					tipoUsuario = app.getTipoUsuario();

				// A user with a name but no type counts as "identificado wrs". No name at all
				// means "nao assinante".
				if (username != null && username.length() > 0) {
					if(tipoUsuario==null || tipoUsuario.isEmpty()) {
						values.put("tipo usuario", "identificado wrs");
					}else{
						values.put("tipo usuario", tipoUsuario);
					}
				} else {
					values.put("tipo usuario", "nao assinante");
				}

				// Identification runs once per identity: on the first event, or again on every
				// login so the new user replaces the earlier one. Without a name, the device's
				// ANDROID_ID is used.
				if (identifyUser == null
						|| event.equals(EVENTS.REALIZOULOGIN)) {
					if (username != null && username.length() > 0)
						identifyUser = username;
					else {
						identifyUser = Settings.Secure.getString(
								app.getContentResolver(), Settings.Secure.ANDROID_ID);

					}
					KISSmetricsAPI.sharedAPI().identify(identifyUser);
				}

				HashMap<String, String> staticFields = event
						.getStaticFields(app);
				if (staticFields != null)
					values.putAll(staticFields);

				if (paramValues != null && !paramValues.isEmpty())
					values.putAll(paramValues);

                if(MavenFlipApp.OPENAPPFROMPUSH)
                    values.put("origem", "push");
                else
                    values.put("origem", "direto");

				Log.d("kissmetrics maven", "Kiss " + identifyUser + ": "
						+ event.getName() + ":" + username + ":" + identifyUser);
				// The event is recorded under its display name, e.g. "fez download", with the
				// merged map.
				KISSmetricsAPI.sharedAPI().record(event.getName(), values);
			}
		} catch (Exception e) {
			// Any failure, including missing resources or config, is logged and the event is
			// dropped.
			Log.e("kissmetrics", e.getMessage(), e);
		}
	}

	/**
	 * Clearing the identity makes the next registerEvent identify again.
	 */
	public static void logoutKissMetrics() {
		identifyUser = null;
	}
}
