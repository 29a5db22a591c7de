package com.hpplay.happyplay;

/**
 * An AirPlay audio (RAOP) player the embedding app may hand to AllCast; the receiver plays audio
 * itself, so nothing is called on it.
 */
public interface iRAOP {
}
