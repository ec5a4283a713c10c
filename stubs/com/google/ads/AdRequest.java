// Stand-in for the ad SDK's AdRequest (the ad service is not rebuilt).
package com.google.ads;

public class AdRequest {
}
