/*
 * Plain holder for one edition, filled field by field through its setters. Only the number, title,
 * date, cover and share link can be read back, plus the date formatted for display. Most fields
 * are strings as the feed sends them; the date and size are longs, and the update date is a boxed
 * Long so it can stay null.
 */
package com.maven.mavenflip.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One edition (Edicao) of the publish feed. data is the edition date in epoch milliseconds.
 */
public class Issue {
    private String id;
    private String cd;
    private String numero;
    private String titulo;
    private String ed;
    private String periodicidade;
    private String dataDesc;
    private String metatags;
    private String dataText;
    private String description;
    private String sku;
    private String especial;
    /**
     * Defaults to 0 when never set, which is the epoch and formats as 01/01/1970 or 31/12/1969
     * depending on the device's time zone.
     */
    private long data;
    /**
     * Boxed, unlike data, so an absent update date stays null instead of becoming 0.
     */
    private Long dataUpdate;
    private long bytes;
    private String adMagSmart;
    private String preview;
    private String categorias;
    private String price;
    private String capaedicao;
    private String acesso;
    private String linkshare;

    public void setId(String id) {
        this.id = id;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public void setPeriodicidade(String periodicidade) {
        this.periodicidade = periodicidade;
    }

    public void setDataDesc(String dataDesc) {
        this.dataDesc = dataDesc;
    }

    public void setMetatags(String metatags) {
        this.metatags = metatags;
    }

    public void setDataText(String dataText) {
        this.dataText = dataText;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setEspecial(String especial) {
        this.especial = especial;
    }

    /**
     * The raw epoch milliseconds, unformatted; getDataFormatada is the display form.
     */
    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    /**
     * The edition date as dd/MM/yyyy, for example 1700000000000 gives "14/11/2023" (in the
     * device's time zone).
     */
    public String getDataFormatada() {
        // A new formatter per call keeps calls independent, since SimpleDateFormat is not
        // thread-safe; Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(data));
    }

    public void setDataUpdate(Long dataUpdate) {
        this.dataUpdate = dataUpdate;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public void setAdMagSmart(String adMagSmart) {
        this.adMagSmart = adMagSmart;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setCategorias(String categorias) {
        this.categorias = categorias;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCapaedicao() {
        return capaedicao;
    }

    public void setCapaedicao(String capaedicao) {
        this.capaedicao = capaedicao;
    }

    public void setAcesso(String acesso) {
        this.acesso = acesso;
    }

    public String getLinkshare() {
        return linkshare;
    }

    public void setLinkshare(String linkshare) {
        this.linkshare = linkshare;
    }
}
