package com.cysavex.edukaan; public class NetworkConnectionDetector {}
