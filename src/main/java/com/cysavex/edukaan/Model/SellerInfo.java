package com.cysavex.edukaan.Model; public class SellerInfo implements java.io.Serializable {}
