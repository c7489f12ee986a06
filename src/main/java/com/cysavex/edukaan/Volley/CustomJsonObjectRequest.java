package com.cysavex.edukaan.Volley; public class CustomJsonObjectRequest {}
