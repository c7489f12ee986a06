package com.cysavex.edukaan.Volley; public class AppController extends android.app.Application {}
