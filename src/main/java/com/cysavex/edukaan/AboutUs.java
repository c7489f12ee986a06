package com.cysavex.edukaan; public class AboutUs {}
