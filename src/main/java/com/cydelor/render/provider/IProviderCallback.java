package com.cydelor.render.provider;

/** Receives the effect renderer's requests that the host answers asynchronously. */
public interface IProviderCallback {
}
