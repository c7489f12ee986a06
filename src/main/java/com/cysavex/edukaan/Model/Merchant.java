package com.cysavex.edukaan.Model; public class Merchant implements java.io.Serializable {}
