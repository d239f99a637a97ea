package com.bravilin.models.common;

/**
 * A row of the taxonomy table: a provider taxonomy code with its classification and, when it has
 * one, its specialization.
 */
public class Taxonomy {
    public String code;
    public String classification;
    public String specialization;
}
