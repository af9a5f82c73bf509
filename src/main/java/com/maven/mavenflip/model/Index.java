package com.maven.mavenflip.model;

/**
 * An entry of an edition's index. Only passed to KissmetricsUtil.addIndex, which reads nothing
 * from it.
 */
public class Index {
}
