package com.cysavex.edukaan.Model; public class SearchProductDetails implements java.io.Serializable {}
