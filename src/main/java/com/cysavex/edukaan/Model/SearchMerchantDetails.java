package com.cysavex.edukaan.Model; public class SearchMerchantDetails implements java.io.Serializable {}
