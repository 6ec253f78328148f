// Stand-in for the online chat widget (the chat provider's widget can't be had here), shared by the
// index_<lang>.html pages that JivoChatHelper loads. It offers the window.jivo_api methods the app
// calls, shows the contact the app hands in, and tells the app it is ready through a jivoapi: link.
window.jivo_api = {
    setContactInfo: function (info) {
        document.getElementById('contact').textContent = info.client_name + ' ' + info.email;
    },
    setUserToken: function (token) {
        window.jivo_user_token = token;
    }
};
window.onload = function () {
    location.href = 'jivoapi://chat.ready/';
};
