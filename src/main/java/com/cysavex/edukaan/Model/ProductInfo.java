package com.cysavex.edukaan.Model; public class ProductInfo implements java.io.Serializable {}
