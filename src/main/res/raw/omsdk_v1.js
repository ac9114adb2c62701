// Placeholder for the OMID service script read by app.iab.OmidAdSessions (the OMID SDK is a stand-in).
var omidServiceScriptPlaceholder = true;
